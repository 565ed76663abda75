/*
 * Carries the start and end of a time window under the JSON keys startTime and endTime. A start
 * that is left unset stays 0, which is the default its field comment gives.
 */
package com.yc.nadalsdk.bean;

import com.google.gson.annotations.SerializedName;

public class StressFileRequest {
    /**
     * 开始时间戳 , 默认 0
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
