// Stand-in for the Taku (TopOn) adapter of Meishu: holds the config builder and privacy controller handed to that network.
package com.anythink.network.meishu;

import com.meishu.sdk.core.MSAdConfig;

public class MsATInitManager {
    private static final MsATInitManager INSTANCE = new MsATInitManager();
    private MSAdConfig.Builder builder;
    private MSAdConfig.CustomController controller;

    public static MsATInitManager getInstance() { return INSTANCE; }
    public void setMSAdConfigBuilder(MSAdConfig.Builder b) { builder = b; }
    public void setCustomController(MSAdConfig.CustomController c) { controller = c; }
    public MSAdConfig.CustomController getCustomController() { return controller; }
}
