// Stand-in for the UBiX ("UMN") ad SDK: download-app details (the placeholder has none).
package com.zaltelio.adtype.nativead.api;

public class UMNDownloadAppInfo {
    public String getAppName() { return null; }
    public String getAppVersionName() { return null; }
    public String getAppPublisher() { return null; }
    public String getPrivacyAgreementUrl() { return null; }
    public String getPermissionUrl() { return null; }
    public String getFunctionUrl() { return null; }
    public long getAppSize() { return 0L; }
}
