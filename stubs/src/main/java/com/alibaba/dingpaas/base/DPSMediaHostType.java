// Stand-in for the IM (DingPaaS AIM) SDK: enum.
package com.alibaba.dingpaas.base;

public enum DPSMediaHostType {
    MEDIA_HOST_TYPE_CDN(0), MEDIA_HOST_TYPE_AUTH(1);

    public final int value;

    DPSMediaHostType(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }
}
