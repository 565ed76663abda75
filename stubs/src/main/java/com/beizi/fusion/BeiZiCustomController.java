// Stand-in for the Beizi ad SDK: its privacy controller (all allowed unless overridden).
package com.beizi.fusion;

import com.beizi.ad.model.BeiZiLocation;

public abstract class BeiZiCustomController {
    public boolean isCanUseAndroidId() { return true; }
    public String getAndroidId() { return null; }
    public boolean isCanUseWifiState() { return true; }
    public boolean isCanUsePhoneState() { return true; }
    public boolean isCanUseLocation() { return true; }
    public BeiZiLocation getLocation() { return null; }
    public boolean isCanUseOaid() { return true; }
    public String getDevOaid() { return null; }
    public String getOaidVersion() { return null; }
    public boolean forbidSensor() { return false; }
    public boolean isCanUseAppList() { return true; }
    public boolean isCanUseGaid() { return true; }
}
