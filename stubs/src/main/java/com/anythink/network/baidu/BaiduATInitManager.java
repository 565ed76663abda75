// Stand-in for the Taku (TopOn) adapter of Baidu: holds the config builder and privacy controller handed to that network.
package com.anythink.network.baidu;

import com.baidu.mobads.sdk.api.BDAdConfig;

public class BaiduATInitManager {
    private static final BaiduATInitManager INSTANCE = new BaiduATInitManager();
    private BDAdConfig.Builder bdAdConfigBuilder;
    private BaiduATCustomController baiduATCustomController;

    public static BaiduATInitManager getInstance() { return INSTANCE; }
    public void setBDAdConfigBuilder(BDAdConfig.Builder b) { bdAdConfigBuilder = b; }
    public BDAdConfig.Builder getBDAdConfigBuilder() { return bdAdConfigBuilder; }
    public BaiduATCustomController getBaiduATCustomController() { return baiduATCustomController; }
    public void setBaiduATCustomController(BaiduATCustomController c) { baiduATCustomController = c; }
}
