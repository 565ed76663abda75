// Stand-in for the IM (DingPaaS AIM) SDK: listener.
package com.alibaba.dingpaas.base;

public interface DPSAuthListener {
    void onConnectionStatusChanged(DPSConnectionStatus status);
    void onGetAuthCodeFailed(int code, String message);
    void onLocalLogin();
    void onKickout(String reason);
    void onDeviceStatus(int type, int deviceType, int status, long time);
    void onMainServerCookieRefresh(String cookie);
}
