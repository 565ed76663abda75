// Stand-in for the ZJ ad SDK: its app config (app id and user id).
package com.zj.zjsdk;

public class ZJConfig {
    private final String appId;
    private final String userId;

    private ZJConfig(String appId, String userId) {
        this.appId = appId;
        this.userId = userId;
    }

    public String getAppId() { return appId; }

    public String getUserId() { return userId; }

    public static class Builder {
        private final String appId;
        private String userId;

        public Builder(String appId) { this.appId = appId; }

        public Builder userId(String id) {
            userId = id;
            return this;
        }

        public ZJConfig build() { return new ZJConfig(appId, userId); }
    }
}
