// Stand-in for the IM (DingPaaS AIM) SDK: listener.
package com.alibaba.dingpaas.base;

public interface DPSAuthTokenGotCallback {
    void onSuccess(DPSAuthToken token);
    void onFailure(int code, String reason);
}
