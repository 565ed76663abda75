// Stand-in for the Pangle (CSJ) ad SDK: its privacy controller (all allowed unless overridden).
package com.bytedance.sdk.openadsdk;

import java.util.HashMap;
import java.util.Map;

public abstract class TTCustomController {
    public boolean isCanUseLocation() { return true; }
    public LocationProvider getTTLocation() { return null; }
    public boolean isCanUsePhoneState() { return true; }
    public String getDevImei() { return null; }
    public boolean isCanUseWifiState() { return true; }
    public String getMacAddress() { return null; }
    public boolean isCanUseWriteExternal() { return true; }
    public boolean alist() { return true; }
    public Map<String, Object> userPrivacyConfig() { return new HashMap<>(); }
}
