// Stand-in for the IM (DingPaaS AIM) SDK: enum.
package com.alibaba.dingpaas.base;

public enum DPSLogLevel {
    DPS_LOG_LEVEL_DEBUG(0), DPS_LOG_LEVEL_INFO(1), DPS_LOG_LEVEL_WARNING(2), DPS_LOG_LEVEL_ERROR(3), DPS_LOG_LEVEL_FATAL(4);

    public final int value;

    DPSLogLevel(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }
}
