/*
 * Reports cancellation through an optional CancelFlag; while no flag is set, isCancelled returns
 * false.
 */
package com.taobao.android.weex_framework.pool.thread;

/**
 * Description:取消任务实体.
 */
public class ICancellable {

    protected CancelFlag flag;


    public void setFlag(CancelFlag requestTaskFlag) {
        this.flag = requestTaskFlag;
    }

    public boolean isCancelled() {
        CancelFlag flag = this.flag;
        return flag != null && flag.isCancelled();
    }

}
