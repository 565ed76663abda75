/*
 * Carries the session id that names one recording session, serialized by Gson under sessionId. The
 * no-arg constructor leaves it null until Gson or setSessionId fills it.
 */
package com.yc.nadalsdk.bean.recorder;

import com.google.gson.annotations.SerializedName;

/**
 * @描述: 停止录音请求
 */
public class BaseAudioRecordInfo {
    @SerializedName("sessionId")
    private String sessionId;//录音会话ID，对应每次录音业务的唯一标识

    public BaseAudioRecordInfo(String sessionId) {
        this.sessionId = sessionId;
    }

    public BaseAudioRecordInfo() {

    }

    public String getSessionId() {
        return sessionId;
    }

    public void setSessionId(String sessionId) {
        this.sessionId = sessionId;
    }
}
