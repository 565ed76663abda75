// Stand-in for the UBiX ("UMN") ad SDK: the SDK manager (init and privacy config kept in memory).
package com.zaltelio.core.api;

import android.content.Context;

public class UMNAdManager {
    private static final UMNAdManager INSTANCE = new UMNAdManager();
    private static UMNPrivacyConfig privacyConfig;
    private Context appContext;
    private UMNAdConfig config;

    public static UMNAdManager getInstance() { return INSTANCE; }

    public void init(Context context, UMNAdConfig adConfig) {
        appContext = context == null ? null : context.getApplicationContext();
        config = adConfig;
        if (adConfig != null && adConfig.getPrivacyConfig() != null) privacyConfig = adConfig.getPrivacyConfig();
    }

    public static void updatePrivacyConfig(UMNPrivacyConfig config) { privacyConfig = config; }

    public static UMNPrivacyConfig getPrivacyConfig() { return privacyConfig; }

    public UMNAdConfig getConfig() { return config; }
}
