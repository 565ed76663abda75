// Stand-in for the IM (DingPaaS AIM) SDK: enum.
package com.alibaba.dingpaas.aim;

public enum AIMMsgSourceType {
    SOURCE_TYPE_UNKNOWN(0), SOURCE_TYPE_ONLINE(1), SOURCE_TYPE_OFFLINE(2), SOURCE_TYPE_SEND(3);

    public final int value;

    AIMMsgSourceType(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }
}
