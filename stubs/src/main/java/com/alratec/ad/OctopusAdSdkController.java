// Stand-in for the Octopus ad SDK: its privacy controller (all allowed unless overridden).
package com.alratec.ad;

import com.alratec.ad.model.OctLocation;

public abstract class OctopusAdSdkController {
    public boolean isCanUseOaid() { return true; }
    public String getOaid() { return ""; }
    public boolean isCanUsePhoneState() { return true; }
    public OctLocation getLocation() { return null; }
    public boolean isCanUseAppList() { return true; }
    public boolean isCanUseLocation() { return true; }
    public boolean isCanShake() { return true; }
}
