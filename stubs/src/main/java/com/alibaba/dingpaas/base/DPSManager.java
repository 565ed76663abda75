// Stand-in for the IM (DingPaaS AIM) SDK: the per-user manager.
package com.alibaba.dingpaas.base;

public class DPSManager {
    private final DPSEngine engine;
    private final DPSUserId userId;
    private final DPSAuthService authService;

    DPSManager(DPSEngine engine, DPSUserId userId) {
        this.engine = engine;
        this.userId = userId;
        this.authService = new DPSAuthService(engine, this);
    }

    public DPSUserId getUserId() {
        return userId;
    }

    public DPSAuthService getAuthService() {
        return authService;
    }

    DPSEngine getEngine() {
        return engine;
    }
}
