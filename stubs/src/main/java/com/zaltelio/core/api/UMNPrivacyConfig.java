// Stand-in for the UBiX ("UMN") ad SDK: the privacy switches (defaults unless overridden).
package com.zaltelio.core.api;

public abstract class UMNPrivacyConfig {
    public boolean isCanUseLocation() { return true; }
    public boolean isCanUsePhoneState() { return true; }
    public boolean isCanUseWriteExternal() { return true; }
    public boolean isCanUseMacAddress() { return true; }
    public boolean appList() { return true; }
    public boolean isO() { return true; }
    public boolean isA() { return true; }
    public boolean isW() { return true; }
    public boolean isLimitPersonalAds() { return false; }
}
