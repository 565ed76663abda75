/*
 * Adds a state code to the inherited timestamp and temperature, and Gson writes the parent's
 * fields as well. An unset state is 0, which equals NORMAL.
 */
package com.yc.nadalsdk.bean;

import com.google.gson.annotations.SerializedName;

public class TemperatureTestResult extends TemperatureInfo{
    /**
     * 测试状态
     **/
    public final static int NORMAL = 0;
    public final static int DETACHED = 1;
    public final static int TIMEOUT = 2;
    @SerializedName("state")
    private int state;

    public int getState() {
        return state;
    }

    public void setState(int state) {
        this.state = state;
    }
}
