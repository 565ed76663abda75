/*
 * Gson-mapped sync request that describes which recordings to fetch. Scene and session are passed
 * through, start and end are timestamps in seconds, and a bit mask selects file types. toString
 * serializes it to JSON, with the mask under the key file_type.
 */
package com.yc.nadalsdk.bean.wifi.Request;

import androidx.annotation.NonNull;

import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;

public class SyncAudioRequest {
    /**
     * 控制端场景 透传
     */
    @SerializedName("scene")
    private int scene;

    /**
     * 会话id
     */
    @SerializedName("session")
    private long session;

    /**
     * 录音开始时间戳  秒
     */
    @SerializedName("start")
    private long start;

    /**
     * 录音结束时间戳  秒
     */
    @SerializedName("end")
    private long end;

    /**
     * 文件类型，按位处理： 如0x00，0x07，分别代表：0x04对应视频；0x02对应音频； 0x01对应拍照
     */
    @SerializedName("file_type")
    private int fileType;

    public long getEnd() {
        return end;
    }

    public int getFile_type() {
        return fileType;
    }

    public int getScene() {
        return scene;
    }

    public long getSession() {
        return session;
    }

    public long getStart() {
        return start;
    }

    public void setEnd(long end) {
        this.end = end;
    }

    /**
     * The bits combine: 0x04 is video, 0x02 is audio and 0x01 is photo. So 0x07 asks for all
     * three, and 0x06 asks for video and audio only. The value is not checked against these bits.
     */
    public void setFile_type(int fileType) {
        this.fileType = fileType;
    }

    public void setScene(int scene) {
        this.scene = scene;
    }

    public void setSession(long session) {
        this.session = session;
    }

    public void setStart(long start) {
        this.start = start;
    }

    @NonNull
    @Override
    public String toString() {
        return new Gson().toJson(this);
    }
}
