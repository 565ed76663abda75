/*
 * Describes a span of frame data by its start and end timestamps, its frame type and how many
 * frames it holds, as Gson-mapped fields with plain accessors.
 */
package com.yc.nadalsdk.bean;

import com.google.gson.annotations.SerializedName;

public class StateFrameIndex {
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

    /**
     * 帧状态数据的类型
     **/
    @SerializedName("frameType")
    private int frameType;
    /**
     * 帧数据数量
     **/
    @SerializedName("frameCount")
    private int frameCount;

    public int getStartTime() {
        return startTime;
    }

    public void setStartTime(int startTime) {
        this.startTime = startTime;
    }

    public int getEndTime() {
        return endTime;
    }

    public void setEndTime(int endTime) {
        this.endTime = endTime;
    }

    public int getFrameType() {
        return frameType;
    }

    public void setFrameType(int frameType) {
        this.frameType = frameType;
    }

    public int getFrameCount() {
        return frameCount;
    }

    /**
     * Nothing here ties frameCount to the time span or checks that startTime comes before endTime;
     * each setter stores its value as given.
     */
    public void setFrameCount(int frameCount) {
        this.frameCount = frameCount;
    }
}
