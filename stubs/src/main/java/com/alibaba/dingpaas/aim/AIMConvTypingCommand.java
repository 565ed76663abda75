// Stand-in for the IM (DingPaaS AIM) SDK: enum.
package com.alibaba.dingpaas.aim;

public enum AIMConvTypingCommand {
    CONV_TYPING_COMMAND_TYPING(0), CONV_TYPING_COMMAND_CANCEL(1);

    public final int value;

    AIMConvTypingCommand(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }
}
