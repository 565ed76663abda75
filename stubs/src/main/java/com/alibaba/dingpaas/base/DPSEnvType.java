// Stand-in for the IM (DingPaaS AIM) SDK: enum.
package com.alibaba.dingpaas.base;

public enum DPSEnvType {
    ENV_TYPE_DAILY(0), ENV_TYPE_PRE_RELEASE(1), ENV_TYPE_ONLINE(2);

    public final int value;

    DPSEnvType(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }
}
