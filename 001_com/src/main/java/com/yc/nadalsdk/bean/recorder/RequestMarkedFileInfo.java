/*
 * Has the same shape as the audio-file request but asks for marked files: a uid, the starting
 * session id and the only_one flag, serialized by Gson under those snake_case keys. The accessor
 * names keep the underscores, so code calls getStart_session and setOnly_one, and the no-arg
 * constructor leaves every field at 0.
 */
package com.yc.nadalsdk.bean.recorder;

import com.google.gson.annotations.SerializedName;

public class RequestMarkedFileInfo {

    @SerializedName("uid")
    private long uid;//后续待增加，外部传入
    @SerializedName("start_session")
    private long startSession;//本次录音起始SESSIONID
    @SerializedName("only_one")
    private long onlyOne;//如果已有连接在请求该session 0:不可以 1：强制建立多个连接

    public RequestMarkedFileInfo(long uid, long startSession, long onlyOne) {
        this.uid = uid;
        this.startSession = startSession;
        this.onlyOne = onlyOne;
    }

    public RequestMarkedFileInfo() {

    }

    public long getOnly_one() {
        return onlyOne;
    }

    public long getStart_session() {
        return startSession;
    }

    public long getUid() {
        return uid;
    }

    public void setOnly_one(long onlyOne) {
        this.onlyOne = onlyOne;
    }

    public void setStart_session(long startSession) {
        this.startSession = startSession;
    }

    public void setUid(long uid) {
        this.uid = uid;
    }
}
