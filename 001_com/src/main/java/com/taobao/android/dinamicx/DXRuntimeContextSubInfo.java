/*
 * A mutable holder that pairs a piece of sub-data with its index; the accessors read and write
 * both fields without checks, and the index defaults to 0.
 */
package com.taobao.android.dinamicx;

/**
 * @description DXRuntimeContextSubInfo 运行时需要改变的一些状态数据
 */
public class DXRuntimeContextSubInfo {

    protected Object subData;

    protected int subdataIndex;


    public Object getSubData() {
        return subData;
    }

    public void setSubData(Object subData) {
        this.subData = subData;
    }

    public int getSubdataIndex() {
        return subdataIndex;
    }

    public void setSubdataIndex(int subdataIndex) {
        this.subdataIndex = subdataIndex;
    }

}
