/*
 * Gson-mapped file request. It carries the controller scene, passed through as the server supplied
 * it, and a session id that stays the same for the whole session. toString yields the JSON form.
 */
package com.yc.nadalsdk.bean.wifi.Request;

import androidx.annotation.NonNull;

import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;

public class FileRequest {
    /**
     * 控制端场景，接口携带服务器下发的scene信息进行透传
     */
    @SerializedName("scene")
    private int scene;

    /**
     * 会话id，生命周期内保持同一个
     */
    @SerializedName("session")
    private long session;

    public int getScene() {
        return scene;
    }

    public long getSession() {
        return session;
    }

    public void setScene(int scene) {
        this.scene = scene;
    }

    public void setSession(long session) {
        this.session = session;
    }

    /**
     * A new Gson is built per call. Both fields are primitives, so both are always written, as 0
     * when never set.
     */
    @NonNull
    @Override
    public String toString() {
        return new Gson().toJson(this);
    }
}
