// Stand-in for the IM (DingPaaS AIM) SDK: enum.
package com.alibaba.dingpaas.aim;

public enum AIMConvTypingMessageContent {
    CONV_TYPING_MESSAGE_TYPE_UNKNOWN(0), CONV_TYPING_MESSAGE_TYPE_TEXT(1);

    public final int value;

    AIMConvTypingMessageContent(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }
}
