// Stand-in for the Taku (TopOn) mediation SDK: download-app details of a native ad (null/0 unless an adapter supplies them).
package com.anythink.core.api;

public class ATAdAppInfo {
    public String getAppName() { return null; }
    public String getAppVersion() { return null; }
    public String getAppPackageName() { return null; }
    public String getPublisher() { return null; }
    public String getAppPrivacyUrl() { return null; }
    public String getAppPermissonUrl() { return null; }
    public String getFunctionUrl() { return null; }
    public String getDownloadCount() { return null; }
    public long getAppSize() { return 0L; }
}
