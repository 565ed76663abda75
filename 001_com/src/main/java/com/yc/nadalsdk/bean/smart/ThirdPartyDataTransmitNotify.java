/*
 * Gson-mapped notice for passed-through third-party data. It pairs the payload bytes with a CRC
 * check result, where false means the check failed and the data has to be sent again.
 */
package com.yc.nadalsdk.bean.smart;

import com.google.gson.annotations.SerializedName;

public class ThirdPartyDataTransmitNotify {
    /**
     * CRC校验结果：
     * true：(校验通过)
     * false：（校验失败，数据需要重新发送）
     * */
    @SerializedName("crcResult")
    private boolean crcResult;

    /**
     * 透传的数据
     * */
    @SerializedName("data")
    private byte[] data;

    /**
     * The payload array is kept by reference. A default-constructed notice has crcResult false and
     * data null.
     */
    public ThirdPartyDataTransmitNotify(boolean crcResult, byte[] data) {
        this.crcResult = crcResult;
        this.data = data;
    }

    public ThirdPartyDataTransmitNotify() {
    }

    public boolean getCrcResult() {
        return crcResult;
    }

    public byte[] getData() {
        return data;
    }

    public void setCrcResult(boolean crcResult) {
        this.crcResult = crcResult;
    }

    public void setData(byte[] data) {
        this.data = data;
    }
}
