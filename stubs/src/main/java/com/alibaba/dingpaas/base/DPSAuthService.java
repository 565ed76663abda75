// Stand-in for the IM (DingPaaS AIM) SDK: sign-in of one user. login() asks the app's token callback for a
// token (the app fetches it from its backend); with an access token the user is signed in (listeners get
// the connection status, local login and a cookie), otherwise onGetAuthCodeFailed is reported.
package com.alibaba.dingpaas.base;

import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;

public class DPSAuthService {
    private final DPSEngine engine;
    private final DPSManager manager;
    private final CopyOnWriteArrayList<DPSAuthListener> listeners = new CopyOnWriteArrayList<>();
    private volatile DPSConnectionStatus status = DPSConnectionStatus.CS_UNCONNECTED;
    private volatile DPSAuthToken token;

    DPSAuthService(DPSEngine engine, DPSManager manager) {
        this.engine = engine;
        this.manager = manager;
    }

    public void addListener(DPSAuthListener listener) {
        if (listener != null) listeners.addIfAbsent(listener);
    }

    public void removeListener(DPSAuthListener listener) {
        listeners.remove(listener);
    }

    public DPSConnectionStatus getConnectionStatus() {
        return status;
    }

    public boolean isLocalLogin() {
        return token != null;
    }

    private void setStatus(DPSConnectionStatus s) {
        status = s;
        for (DPSAuthListener l : listeners) l.onConnectionStatusChanged(s);
    }

    public void login() {
        DPSAuthTokenCallback callback = engine.getSettingService().authTokenCallback;
        if (callback == null) {
            for (DPSAuthListener l : listeners) l.onGetAuthCodeFailed(1, "no auth token callback");
            return;
        }
        setStatus(DPSConnectionStatus.CS_CONNECTING);
        callback.onCallback(manager.getUserId(), new DPSAuthTokenGotCallback() {
            @Override
            public void onSuccess(DPSAuthToken t) {
                if (t == null || t.accessToken == null || t.accessToken.isEmpty()) {
                    setStatus(DPSConnectionStatus.CS_UNCONNECTED);
                    for (DPSAuthListener l : listeners) l.onGetAuthCodeFailed(2, "empty access token");
                    return;
                }
                token = t;
                setStatus(DPSConnectionStatus.CS_AUTHING);
                com.alibaba.dingpaas.aim.AIMModule.getModuleInstance(manager.getUserId());
                for (DPSAuthListener l : listeners) l.onLocalLogin();
                setStatus(DPSConnectionStatus.CS_AUTHED);
                String cookie = "im_sid=" + UUID.nameUUIDFromBytes(t.accessToken.getBytes()).toString();
                for (DPSAuthListener l : listeners) l.onMainServerCookieRefresh(cookie);
            }

            @Override
            public void onFailure(int code, String reason) {
                setStatus(DPSConnectionStatus.CS_UNCONNECTED);
                for (DPSAuthListener l : listeners) l.onGetAuthCodeFailed(code, reason);
            }
        }, DPSAuthTokenExpiredReason.TOKEN_EXPIRED_REASON_FIRST_LOGIN);
    }

    public void logout(DPSLogoutListener listener) {
        token = null;
        setStatus(DPSConnectionStatus.CS_UNCONNECTED);
        engine.removeManager(manager.getUserId());
        com.alibaba.dingpaas.aim.AIMModule.release(manager.getUserId());
        if (listener != null) listener.onSuccess();
    }
}
