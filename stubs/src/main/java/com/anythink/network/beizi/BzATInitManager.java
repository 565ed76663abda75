// Stand-in for the Taku (TopOn) adapter of Beizi: holds the privacy controller handed to that network.
package com.anythink.network.beizi;

import com.beizi.fusion.BeiZiCustomController;

public class BzATInitManager {
    private static final BzATInitManager INSTANCE = new BzATInitManager();
    private BeiZiCustomController controller;

    public static BzATInitManager getInstance() { return INSTANCE; }
    public void setBeiZiCustomController(BeiZiCustomController c) { controller = c; }
    public BeiZiCustomController getBeiZiCustomController() { return controller; }
}
