// Stand-in for the IM (DingPaaS AIM) SDK: listener.
package com.alibaba.dingpaas.base;

public interface DPSLogHandler {
    void onLog(DPSLogLevel level, String message);
}
