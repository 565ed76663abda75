/*
 * Holds two exposure flags for a data-source item: whether it has already been exposed, and
 * whether it may be exposed again.
 */
package com.taobao.android.dinamicx.widget.recycler.manager.datasource;

public class DXDataSourceModel {
    private boolean canRepeatExpose;
    private boolean exposed;

    public void setCanRepeatExpose(boolean canRepeatExpose) {
        this.canRepeatExpose = canRepeatExpose;
    }

    public void setExposed(boolean exposed) {
        this.exposed = exposed;
    }

    public boolean isExposed() {
        return exposed;
    }

    public boolean isCanRepeatExpose() {
        return canRepeatExpose;
    }
}
