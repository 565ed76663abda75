/*
 * Carries one frame of synced audio: its byte offset within the whole file, the frame bytes and a
 * session value. position and syncAudioData use the annotated Gson keys, while session is a public
 * field with no annotation.
 */
package com.yc.nadalsdk.bean.recorder;

import com.google.gson.annotations.SerializedName;

public class SyncAudioDataInfo {
    /**
     * A frame at position 4096 holding 512 bytes covers offsets 4096 to 4607 of the file.
     */
    @SerializedName("position")
    private long position;//当前帧在全文件里的偏移值
    @SerializedName("syncAudioData")
    private byte[] syncAudioData;//一帧原始数据
    /**
     * The two-argument constructor leaves this at 0.
     */
    public long session;

    public SyncAudioDataInfo(long position, byte[] syncAudioData) {
        this.position = position;
        this.syncAudioData = syncAudioData;
    }

    public SyncAudioDataInfo(long position, byte[] syncAudioData, long session) {
        this.position = position;
        this.syncAudioData = syncAudioData;
        this.session = session;
    }

    public SyncAudioDataInfo() {

    }

    public long getPosition() {
        return position;
    }

    public long getSession() {
        return session;
    }

    public byte[] getSyncAudioData() {
        return syncAudioData;
    }

    public void setPosition(long position) {
        this.position = position;
    }

    public void setSession(long session) {
        this.session = session;
    }

    public void setSyncAudioData(byte[] syncAudioData) {
        this.syncAudioData = syncAudioData;
    }
}
