/*
 * Reports the format of a recorded audio file: duration, size, sample rate, channel count, bit
 * depth, bit rate and format code, mapped by Gson to the annotated keys. Values are stored as
 * given; no method converts or checks them.
 */
package com.yc.nadalsdk.bean.recorder;

import com.google.gson.annotations.SerializedName;

/**
 * @描述: 音频文件格式信息
 */
public class AudioRecordFormatInfo {
    /**
     * Milliseconds, so 60000 means one minute of audio.
     */
    @SerializedName("duration")
    private int duration;//时长，ms
    @SerializedName("size")
    private int size;//大小，kb
    /**
     * The only long field here; for example, 16000 means 16 kHz.
     */
    @SerializedName("sampleRate")
    private long sampleRate;//采样率，hz
    @SerializedName("channels")
    private int channels;//声道
    @SerializedName("bitDepth")
    private int bitDepth;//位深
    @SerializedName("kbps")
    private int kbps;//码率
    /**
     * Holds a numeric code, not an extension string: a file reported as mp3 arrives as 2.
     */
    @SerializedName("format")
    private int format;//格式 扩展名 wav、ycr、mp3，0:wav 1:ycr 2:mp3

    /**
     * Arguments follow the field order, and most are plain ints, so swapping two of them still
     * compiles.
     */
    public AudioRecordFormatInfo(int duration, int size, long sampleRate, int channels, int bitDepth, int kbps, int format) {
        this.duration = duration;
        this.size = size;
        this.sampleRate = sampleRate;
        this.channels = channels;
        this.bitDepth = bitDepth;
        this.kbps = kbps;
        this.format = format;
    }

    public AudioRecordFormatInfo() {

    }

    public int getBitDepth() {
        return bitDepth;
    }

    public int getChannels() {
        return channels;
    }

    public int getDuration() {
        return duration;
    }

    public int getFormat() {
        return format;
    }

    public int getKbps() {
        return kbps;
    }

    public long getSampleRate() {
        return sampleRate;
    }

    public int getSize() {
        return size;
    }

    public void setBitDepth(int bitDepth) {
        this.bitDepth = bitDepth;
    }

    public void setChannels(int channels) {
        this.channels = channels;
    }

    public void setDuration(int duration) {
        this.duration = duration;
    }

    public void setFormat(int format) {
        this.format = format;
    }

    public void setKbps(int kbps) {
        this.kbps = kbps;
    }

    public void setSampleRate(long sampleRate) {
        this.sampleRate = sampleRate;
    }

    public void setSize(int size) {
        this.size = size;
    }
}
