// Stand-in for the Taku (TopOn) adapter of Kuaishou: the privacy switches (all allowed unless overridden).
package com.anythink.network.ks;

import com.kwad.sdk.api.KsCustomController;

public abstract class KSATCustomController {
    public boolean getCanReadICCID() { return true; }
    public boolean getCanReadMacAddress() { return true; }
    public boolean getCanReadNearbyWifiList() { return true; }
    public KsCustomController getKsCustomeController() { return null; }
}
