// Stand-in for the IM (DingPaaS AIM) SDK: enum.
package com.alibaba.dingpaas.base;

public enum DPSConnectionStatus {
    CS_UNCONNECTED(0), CS_CONNECTING(1), CS_CONNECTED(2), CS_AUTHING(3), CS_AUTHED(4);

    public final int value;

    DPSConnectionStatus(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }
}
