// Stand-in for the Taku (TopOn) adapter of Kuaishou: holds the privacy controller handed to that network.
package com.anythink.network.ks;

public class KSATInitManager {
    private static final KSATInitManager INSTANCE = new KSATInitManager();
    private KSATCustomController ksatCustomController;

    public static KSATInitManager getInstance() { return INSTANCE; }
    public KSATCustomController getKsatCustomController() { return ksatCustomController; }
    public void setKsatCustomController(KSATCustomController c) { ksatCustomController = c; }
}
