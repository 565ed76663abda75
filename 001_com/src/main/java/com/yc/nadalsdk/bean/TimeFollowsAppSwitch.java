/*
 * Wraps one switch state, 0 for closed and 1 for open, under the JSON key "switchState". The
 * no-argument constructor leaves it at 0, which is STATE_CLOSE.
 */
package com.yc.nadalsdk.bean;

import com.google.gson.annotations.SerializedName;

public class TimeFollowsAppSwitch {
    public final static int STATE_CLOSE = 0;
    public final static int STATE_OPEN = 1;

    /**
     * 开关状态 关闭：0， 打开：1
     **/
    @SerializedName("switchState")
    private int switchState;
    public int getSwitchState() {
        return switchState;
    }

    public void setSwitchState(int switchState) {
        this.switchState = switchState;
    }

    public TimeFollowsAppSwitch(int switchState) {
        this.switchState = switchState;
    }

    public TimeFollowsAppSwitch() {
    }
}
