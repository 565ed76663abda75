/*
 * Gson-mapped file-list query made of three ints: uid, a start timestamp and a single flag that
 * marks a single-item query. toString returns the JSON body, not a readable debug string.
 */
package com.yc.nadalsdk.bean.wifi.Request;

import androidx.annotation.NonNull;

import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;

public class FileListRequest {
    /**
     * 互动码
     */
    @SerializedName("uid")
    private int uid;
    /**
     * 起始时间戳
     */
    @SerializedName("start")
    private int start;
    /**
     * 是否单个查询
     */
    @SerializedName("single")
    private int single;

    public int getSingle() {
        return single;
    }

    public int getStart() {
        return start;
    }

    public int getUid() {
        return uid;
    }

    public void setSingle(int single) {
        this.single = single;
    }

    public void setStart(int start) {
        this.start = start;
    }

    public void setUid(int uid) {
        this.uid = uid;
    }

    /**
     * A new Gson is built on every call. Primitive fields are always written, so a fresh request
     * serializes uid, start and single all as 0.
     */
    @NonNull
    @Override
    public String toString() {
        return new Gson().toJson(this);
    }
}
