// Stand-in for the IM (DingPaaS AIM) SDK: listener.
package com.alibaba.dingpaas.base;

public interface DPSAuthTokenCallback {
    void onCallback(DPSUserId userId, DPSAuthTokenGotCallback callback, DPSAuthTokenExpiredReason reason);
}
