/*
 * Carries a time window as startTime and endTime under those JSON keys. Both default to 0, and
 * nothing checks that the start comes before the end.
 */
package com.yc.nadalsdk.bean;

import com.google.gson.annotations.SerializedName;

public class StatusFrameCountRequest {
    /**
     * 开始时间戳
     */
    @SerializedName("startTime")
    private int startTime;
    /**
     * 结束时间戳
     **/
    @SerializedName("endTime")
    private int endTime;

    public int getEndTime() {
        return endTime;
    }

    public void setEndTime(int endTime) {
        this.endTime = endTime;
    }

    public int getStartTime() {
        return startTime;
    }

    public void setStartTime(int startTime) {
        this.startTime = startTime;
    }
}
