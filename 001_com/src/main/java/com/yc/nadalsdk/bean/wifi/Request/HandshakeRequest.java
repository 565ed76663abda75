/*
 * Gson-mapped handshake body holding a timestamp and a token string. toString produces its JSON.
 */
package com.yc.nadalsdk.bean.wifi.Request;

import androidx.annotation.NonNull;

import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;

public class HandshakeRequest {
    /**
     * 时间戳
     */
    @SerializedName("stamp")
    private long stamp;
    /**
     * token
     */
    @SerializedName("token")
    private String token;

    public long getStamp() {
        return stamp;
    }

    public String getToken() {
        return token;
    }

    public void setStamp(long stamp) {
        this.stamp = stamp;
    }

    public void setToken(String token) {
        this.token = token;
    }

    /**
     * A default Gson skips null fields, so token is left out while null, but stamp is always
     * present.
     */
    @NonNull
    @Override
    public String toString() {
        return new Gson().toJson(this);
    }
}
