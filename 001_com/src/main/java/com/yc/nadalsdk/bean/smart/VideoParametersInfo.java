/*
 * Gson-mapped video settings for recording: width, height and frame rate as plain ints under the
 * keys videoWidth, videoHeight and videoFrameRate.
 */
package com.yc.nadalsdk.bean.smart;

import com.google.gson.annotations.SerializedName;

/**
 * @Description 录音录像      视频分辨和帧率信息
 */
public class VideoParametersInfo {
    //	视频宽
    @SerializedName("videoWidth")
    private int videoWidth;
    //	视频高
    @SerializedName("videoHeight")
    private int videoHeight;
    //	视频帧率
    @SerializedName("videoFrameRate")
    private int videoFrameRate;

    /**
     * Arguments go in the order width, height, then frame rate. Values are stored without any
     * check, so zero or negative numbers pass through as given.
     */
    public VideoParametersInfo(int videoWidth, int videoHeight, int videoFrameRate) {
        this.videoWidth = videoWidth;
        this.videoHeight = videoHeight;
        this.videoFrameRate = videoFrameRate;
    }

    /**
     * Without arguments, all three values stay 0 until their setters are called.
     */
    public VideoParametersInfo() {
    }

    public int getVideoFrameRate() {
        return videoFrameRate;
    }

    public int getVideoHeight() {
        return videoHeight;
    }

    public int getVideoWidth() {
        return videoWidth;
    }


    public void setVideoFrameRate(int videoFrameRate) {
        this.videoFrameRate = videoFrameRate;
    }


    public void setVideoHeight(int videoHeight) {
        this.videoHeight = videoHeight;
    }


    public void setVideoWidth(int videoWidth) {
        this.videoWidth = videoWidth;
    }
}
