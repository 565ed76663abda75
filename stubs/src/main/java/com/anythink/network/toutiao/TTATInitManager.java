// Stand-in for the Taku (TopOn) adapter of Pangle (CSJ/GroMore): holds the privacy controller handed to that network.
package com.anythink.network.toutiao;

import com.bytedance.sdk.openadsdk.TTCustomController;

public class TTATInitManager {
    private static final TTATInitManager INSTANCE = new TTATInitManager();
    private TTCustomController ttCustomController;

    public static TTATInitManager getInstance() { return INSTANCE; }
    public TTCustomController getTtCustomController() { return ttCustomController; }
    public void setTtCustomController(TTCustomController c) { ttCustomController = c; }
}
