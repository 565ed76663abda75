// Stand-in for the Taku (TopOn) mediation SDK: SDK entry (init/start and settings kept in memory).
package com.anythink.core.api;

import android.content.Context;
import java.util.HashMap;
import java.util.Map;

public class ATSDK {
    private static Context appContext;
    private static String appId;
    private static String appKey;
    private static boolean started;
    private static int personalizedAdStatus = 1;
    private static final Map<String, Object> customMap = new HashMap<>();

    public static void initCustomMap(Map<String, Object> map) {
        if (map != null) customMap.putAll(map);
    }

    /**
     * Only stores the values in this stub, while the real SDK starts its own initialisation with
     * this app id and key.
     */
    public static void init(Context context, String id, String key) {
        appContext = context == null ? null : context.getApplicationContext();
        appId = id;
        appKey = key;
    }

    public static void start() {
        started = appContext != null || appId != null;
    }

    public static boolean isStarted() {
        return started;
    }

    public static void setPersonalizedAdStatus(int status) {
        personalizedAdStatus = status;
    }

    public static int getPersonalizedAdStatus() {
        return personalizedAdStatus;
    }

    public static Map<String, Object> getCustomMap() {
        return customMap;
    }

    public static String getAppId() {
        return appId;
    }
}
