/*
 * Holds one status code under the key "status". An unset status is 0, which matches neither
 * SUCCESS nor TRACK_EXIST.
 */
package com.yc.nadalsdk.bean;

import com.google.gson.annotations.SerializedName;

public class TrackNavigationSetStatus {

    /**
     * 设置成功
     */
    public final static int SUCCESS = 0x01;

    /**
     *  轨迹已存在
     */
    public final static int TRACK_EXIST = 0x02;

    /**
     * 状态  1 设置成功， 2 轨迹已存在
     **/
    @SerializedName("status")
    int status;

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }
}
