// Stand-in for the IM (DingPaaS AIM) SDK: enum.
package com.alibaba.dingpaas.aim;

public enum AIMMsgSendStatus {
    SEND_STATUS_UNKNOWN(0), SEND_STATUS_SENDING(1), SEND_STATUS_SENT_SUCCESS(2), SEND_STATUS_SEND_FAIL(3);

    public final int value;

    AIMMsgSendStatus(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }
}
