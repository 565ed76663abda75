/*
 * Holds the index, CRC-32 and size of an AI training-plan parameter file, with Gson mapping each
 * field to the JSON key in its annotation. The no-arg constructor leaves all three at 0 until Gson
 * or the setters fill them.
 */
package com.yc.nadalsdk.bean.aiplan;

import com.google.gson.annotations.SerializedName;

/**
 * @描述：AI运动参数的文件信息
 */
public class AITrainPlanParamInfo {
    @SerializedName("index")
    private int index;//AI运动方案在设备上存的对应的唯一id
    /**
     * Kept as a long because a CRC-32 is an unsigned 32-bit value: 0xFFFFFFFF is 4294967295, past
     * the range of int.
     */
    @SerializedName("crc32")
    private long crc32;//crc32校验
    @SerializedName("fileSize")
    private long fileSize;//文件大小

    public AITrainPlanParamInfo(int index, long crc32, long fileSize) {
        this.index = index;
        this.crc32 = crc32;
        this.fileSize = fileSize;
    }

    public AITrainPlanParamInfo() {

    }

    public long getCrc32() {
        return crc32;
    }

    public long getFileSize() {
        return fileSize;
    }

    public int getIndex() {
        return index;
    }


    public void setCrc32(long crc32) {
        this.crc32 = crc32;
    }

    public void setFileSize(long fileSize) {
        this.fileSize = fileSize;
    }

    public void setIndex(int index) {
        this.index = index;
    }
}
