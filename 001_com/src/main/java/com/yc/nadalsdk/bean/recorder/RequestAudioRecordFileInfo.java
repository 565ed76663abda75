/*
 * Requests the audio files of a recording that starts at a given session, serialized by Gson under
 * uid, start_session and only_one. The accessors keep the underscore JSON names, as in
 * getStart_session and setOnly_one, while the fields use camel case.
 */
package com.yc.nadalsdk.bean.recorder;

import com.google.gson.annotations.SerializedName;

public class RequestAudioRecordFileInfo {
    @SerializedName("uid")
    private long uid;//后续待增加，外部传入
    @SerializedName("start_session")
    private long startSession;//本次录音起始SESSIONID
    /**
     * Only the values 0 and 1 are described, yet they are carried as a long.
     */
    @SerializedName("only_one")
    private long onlyOne;//如果已有连接在请求该session 0:不可以 1：强制建立多个连接

    public RequestAudioRecordFileInfo(long uid, long startSession, long onlyOne) {
        this.uid = uid;
        this.startSession = startSession;
        this.onlyOne = onlyOne;
    }

    public RequestAudioRecordFileInfo() {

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
