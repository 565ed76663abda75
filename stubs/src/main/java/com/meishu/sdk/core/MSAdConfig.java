// Stand-in for the Meishu ad SDK: its config builder and privacy controller (all allowed unless overridden).
package com.meishu.sdk.core;

public class MSAdConfig {
    private final boolean installBroadcast;

    private MSAdConfig(boolean installBroadcast) { this.installBroadcast = installBroadcast; }

    public boolean isInstallBroadcast() { return installBroadcast; }

    public static class Builder {
        private boolean installBroadcast = true;

        public Builder enableInstallBroadcast(boolean enable) {
            installBroadcast = enable;
            return this;
        }

        public MSAdConfig build() { return new MSAdConfig(installBroadcast); }
    }

    public abstract static class CustomController {
        public boolean isCanUseLocation() { return true; }
        public boolean isCsjUsePhoneState() { return true; }
        public boolean isCanUsePhoneState() { return true; }
        public boolean isCanUseWifiState() { return true; }
        public boolean canUseMacAddress() { return true; }
        public boolean canUseStoragePermission() { return true; }
        public boolean canReadInstalledPackages() { return true; }
        public boolean isCanUseImsi() { return true; }
        public boolean isCanUsePermissionRecordAudio() { return true; }
    }
}
