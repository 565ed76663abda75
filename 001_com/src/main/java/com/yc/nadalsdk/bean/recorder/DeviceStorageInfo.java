/*
 * Reports device storage in kilobytes, the recording data rate and whether space remains, mapped
 * by Gson to the annotated keys. freeSizeState is stored apart from free, so check it against
 * HAS_FREE_SPACE and NO_FREE_SPACE rather than testing free for zero.
 */
package com.yc.nadalsdk.bean.recorder;

import com.google.gson.annotations.SerializedName;

/**
 * @描述: 设备存储空间，格式化后的存储空间
 */
public class DeviceStorageInfo {
    public final static int HAS_FREE_SPACE = 0;//有剩余空间可以录音
    public final static int NO_FREE_SPACE = 1;//无空间录音

    @SerializedName("total")
    private long total;//获取设备存储空间总大小，kb
    @SerializedName("free")
    private long free;//设备可用存储空间大小，kb
    /**
     * With free in kb and this rate in kb per second, free 64000 at recSizePs 32 leaves room for
     * about 2000 seconds of recording.
     */
    @SerializedName("recSizePs")
    private long recSizePs;//单位秒，计算一秒多少kb
    @SerializedName("freeSizeState")
    private int freeSizeState;//1:无空间录音，0：默认，有空间录音

    public DeviceStorageInfo(long total, long free, long recSizePs, int freeSizeState) {
        this.total = total;
        this.free = free;
        this.recSizePs = recSizePs;
        this.freeSizeState = freeSizeState;
    }

    public DeviceStorageInfo() {

    }

    public long getFree() {
        return free;
    }

    public int getFreeSizeState() {
        return freeSizeState;
    }

    public long getRecSizePs() {
        return recSizePs;
    }

    public long getTotal() {
        return total;
    }

    public void setFree(long free) {
        this.free = free;
    }

    public void setFreeSizeState(int freeSizeState) {
        this.freeSizeState = freeSizeState;
    }

    public void setRecSizePs(long recSizePs) {
        this.recSizePs = recSizePs;
    }

    public void setTotal(long total) {
        this.total = total;
    }
}
