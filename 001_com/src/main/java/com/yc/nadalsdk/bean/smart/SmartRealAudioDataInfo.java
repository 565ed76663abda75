/*
 * Gson-mapped holder for one chunk of live recording audio: the raw bytes plus a string naming the
 * source device's audio format.
 */
package com.yc.nadalsdk.bean.smart;

import com.google.gson.annotations.SerializedName;

/**
 * @Description 实时录音     原始音频数据
 */
public class SmartRealAudioDataInfo {
    //	源设备音频数据格式
    @SerializedName("audioType")
    private String audioType;

    //	原始音频数据
    @SerializedName("data")
    private byte[] data;

    /**
     * The array is stored by reference, not copied. Later changes the caller makes to it show
     * through getData and in serialization.
     */
    public SmartRealAudioDataInfo(String audioType, byte[] data) {
        this.audioType = audioType;
        this.data = data;
    }

    public SmartRealAudioDataInfo() {
    }

    public String getAudioType() {
        return audioType;
    }

    public byte[] getData() {
        return data;
    }

    public void setAudioType(String audioType) {
        this.audioType = audioType;
    }

    public void setData(byte[] data) {
        this.data = data;
    }
}
