// Stand-in for the ZCache SDK (offline web packages). No packages are downloaded here, so every
// resource is a cache miss and pages load from the network; cleared resources are noted.
package com.taobao.zcache;

import android.content.Context;

import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

public class ZCache {
    private static volatile Environment env = Environment.Release;
    private static volatile Context context;
    private static volatile String appKey;
    private static volatile String appVersion;
    private static final Set<String> cleared = ConcurrentHashMap.newKeySet();

    public static void setEnv(Environment e) {
        env = e;
    }

    public static Environment getEnv() {
        return env;
    }

    public static void setup(Context ctx, String key, String version) {
        context = ctx == null ? null : ctx.getApplicationContext();
        appKey = key;
        appVersion = version;
    }

    public static boolean isSetup() {
        return context != null;
    }

    public static void clearResource(String url, String bizId, String reason) {
        if (url != null) {
            cleared.add(url);
        }
    }
}
