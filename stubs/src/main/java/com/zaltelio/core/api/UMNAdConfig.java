// Stand-in for the UBiX ("UMN") ad SDK: the init config and its builder.
package com.zaltelio.core.api;

public class UMNAdConfig {
    private final String appId;
    private final UMNConfigUserInfo userInfo;
    private final UMNPrivacyConfig privacyConfig;
    private final boolean debug;

    private UMNAdConfig(Builder b) {
        appId = b.appId;
        userInfo = b.userInfo;
        privacyConfig = b.privacyConfig;
        debug = b.debug;
    }

    public String getAppId() { return appId; }
    public UMNConfigUserInfo getConfigUserInfo() { return userInfo; }
    public UMNPrivacyConfig getPrivacyConfig() { return privacyConfig; }
    public boolean isDebug() { return debug; }

    public static class Builder {
        private String appId;
        private UMNConfigUserInfo userInfo;
        private UMNPrivacyConfig privacyConfig;
        private boolean debug;

        public Builder setAppId(String id) { appId = id; return this; }
        public Builder setConfigUserInfo(UMNConfigUserInfo info) { userInfo = info; return this; }
        public Builder setPrivacyConfig(UMNPrivacyConfig config) { privacyConfig = config; return this; }
        public Builder setDebug(boolean d) { debug = d; return this; }
        public UMNAdConfig build() { return new UMNAdConfig(this); }
    }
}
