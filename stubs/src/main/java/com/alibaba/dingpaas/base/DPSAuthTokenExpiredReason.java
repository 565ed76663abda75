// Stand-in for the IM (DingPaaS AIM) SDK: enum.
package com.alibaba.dingpaas.base;

public enum DPSAuthTokenExpiredReason {
    TOKEN_EXPIRED_REASON_UNKNOWN(0), TOKEN_EXPIRED_REASON_EXPIRED(1), TOKEN_EXPIRED_REASON_FIRST_LOGIN(2);

    public final int value;

    DPSAuthTokenExpiredReason(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }
}
