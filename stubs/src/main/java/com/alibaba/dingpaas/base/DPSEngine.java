// Stand-in for the IM (DingPaaS AIM) SDK: the engine. One engine per process; start() succeeds at once
// (no network), one DPSManager per signed-in user.
package com.alibaba.dingpaas.base;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class DPSEngine {
    private static DPSEngine instance;
    private static DPSLogHandler logHandler;
    private static DPSLogLevel logLevel = DPSLogLevel.DPS_LOG_LEVEL_DEBUG;

    private final DPSSettingService settingService = new DPSSettingService();
    private final ArrayList<DPSModuleInfo> modules = new ArrayList<>();
    private final Map<String, DPSManager> managers = new HashMap<>();
    private volatile boolean started;

    public static synchronized DPSEngine createDPSEngine() {
        if (instance == null) instance = new DPSEngine();
        return instance;
    }

    public static synchronized DPSEngine getDPSEngine() {
        return instance;
    }

    public static synchronized void releaseDPSEngine() {
        instance = null;
    }

    public static void setLogHandler(DPSLogLevel level, DPSLogHandler handler) {
        logLevel = level;
        logHandler = handler;
    }

    static void log(DPSLogLevel level, String message) {
        DPSLogHandler h = logHandler;
        if (h != null && level.value >= logLevel.value) h.onLog(level, message);
    }

    public DPSSettingService getSettingService() {
        return settingService;
    }

    public DPSError registerModule(DPSModuleInfo moduleInfo) {
        if (moduleInfo != null) modules.add(moduleInfo);
        return null;
    }

    public boolean isStarted() {
        return started;
    }

    public void start(DPSEngineStartListener listener) {
        if (settingService.appKey == null || settingService.appKey.isEmpty()) {
            if (listener != null) listener.onFailure(new DPSError(1, "app key missing"));
            return;
        }
        started = true;
        log(DPSLogLevel.DPS_LOG_LEVEL_INFO, "engine started, data path " + settingService.dataPath);
        if (listener != null) listener.onSuccess();
    }

    public synchronized ArrayList<DPSUserId> getUserIds() {
        ArrayList<DPSUserId> ids = new ArrayList<>();
        for (DPSManager m : managers.values()) ids.add(m.getUserId());
        return ids;
    }

    public void createDPSManager(DPSUserId userId, HashMap<String, String> param, DPSManagerCreateListener listener) {
        if (!started || userId == null || userId.uid == null || userId.uid.isEmpty()) {
            if (listener != null) listener.onFailure(new DPSError(2, started ? "invalid user id" : "engine not started"));
            return;
        }
        DPSManager manager;
        synchronized (this) {
            manager = managers.get(userId.uid);
            if (manager == null) {
                manager = new DPSManager(this, userId);
                managers.put(userId.uid, manager);
            }
        }
        if (listener != null) listener.onSuccess(manager);
    }

    public synchronized DPSManager getDPSManager(DPSUserId userId) {
        return userId == null ? null : managers.get(userId.uid);
    }

    synchronized void removeManager(DPSUserId userId) {
        managers.remove(userId.uid);
    }

    public long getServerTimeClock() {
        return 0L;
    }
}
