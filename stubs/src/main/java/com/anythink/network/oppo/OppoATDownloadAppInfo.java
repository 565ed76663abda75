// Stand-in for the Taku (TopOn) OPPO adapter's app-info bridge (absent from the repo's adapter copy):
// exposes an OPPO ad's compliance details as Taku app info.
package com.anythink.network.oppo;

import com.anythink.core.api.ATAdAppInfo;
import com.heytap.msp.mobad.api.params.INativeAdvanceComplianceInfo;

public class OppoATDownloadAppInfo extends ATAdAppInfo {
    private final INativeAdvanceComplianceInfo info;

    public OppoATDownloadAppInfo(INativeAdvanceComplianceInfo info) {
        this.info = info;
    }

    @Override public String getAppName() { return info.getAppName(); }
    @Override public String getAppVersion() { return info.getAppVersion(); }
    @Override public String getPublisher() { return info.getDeveloperName(); }
    @Override public String getAppPrivacyUrl() { return info.getPrivacyUrl(); }
    @Override public String getAppPermissonUrl() { return info.getPermissionUrl(); }
}
