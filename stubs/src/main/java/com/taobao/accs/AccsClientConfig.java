// Stand-in for the maker's ACCS push-channel SDK: a channel's settings.
package com.taobao.accs;

public class AccsClientConfig {
    public final String appKey;
    public final int configEnv;
    public final String tag;

    private AccsClientConfig(Builder b) {
        this.appKey = b.appKey;
        this.configEnv = b.configEnv;
        this.tag = b.tag;
    }

    public String getTag() {
        return tag;
    }

    public static class Builder {
        private String appKey;
        private int configEnv;
        private String tag = "default";

        public Builder setAppKey(String appKey) { this.appKey = appKey; return this; }
        public Builder setConfigEnv(int env) { this.configEnv = env; return this; }
        public Builder setTag(String tag) { this.tag = tag; return this; }

        public AccsClientConfig build() throws AccsException {
            if (tag == null || tag.isEmpty()) {
                throw new AccsException("tag is empty");
            }
            return new AccsClientConfig(this);
        }
    }
}
