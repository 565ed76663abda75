/*
 * Holds a single count of status frames, read from the JSON key "count".
 */
package com.yc.nadalsdk.bean;

import com.google.gson.annotations.SerializedName;

public class StatusFrameCount {

    /**
     * 帧状态数量
     */
    @SerializedName("count")
    private int count;

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }
}
