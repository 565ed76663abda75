/*
 * Reports a mark placed during a recording: its session id, time offset and mark index, mapped by
 * Gson to the annotated keys.
 */
package com.yc.nadalsdk.bean.recorder;

import com.google.gson.annotations.SerializedName;

/**
 * @描述: 上报打点事件
 */
public class ReportMarkedEvent {

    @SerializedName("sessionId")
    private String sessionId;//录音会话ID
    /**
     * When used as an offset from the start of the recording, a mark made 1 minute 30 seconds in
     * carries 90.
     */
    @SerializedName("timeOffset")
    private long timeOffset;//打点到录音开始时间的时长或时间戳 单位秒
    @SerializedName("markIndex")
    private long markIndex;//打点的index

    public ReportMarkedEvent(String sessionId, long timeOffset, long markIndex) {
        this.sessionId = sessionId;
        this.timeOffset = timeOffset;
        this.markIndex = markIndex;
    }

    /**
     * Leaves sessionId null and both numbers at 0 until they are filled.
     */
    public ReportMarkedEvent() {

    }

    public long getMarkIndex() {
        return markIndex;
    }

    public String getSessionId() {
        return sessionId;
    }

    public long getTimeOffset() {
        return timeOffset;
    }

    public void setMarkIndex(long markIndex) {
        this.markIndex = markIndex;
    }

    public void setSessionId(String sessionId) {
        this.sessionId = sessionId;
    }

    public void setTimeOffset(long timeOffset) {
        this.timeOffset = timeOffset;
    }
}
