// Stand-in for the Taku (TopOn) adapter of Octopus: holds the privacy controller handed to that network.
package com.anythink.network.octopus;

import com.alratec.ad.OctopusAdSdkController;

public class ZyATInitManager {
    private static final ZyATInitManager INSTANCE = new ZyATInitManager();
    private OctopusAdSdkController controller;

    public static ZyATInitManager getInstance() { return INSTANCE; }
    public void setOctopusAdSdkController(OctopusAdSdkController c) { controller = c; }
    public OctopusAdSdkController getOctopusAdSdkController() { return controller; }
}
