// Stand-in for the UBiX ("UMN") ad SDK: the config one custom-network adapter gets for one ad request (the network's app and slot ids
// from the unit config, the developer's request params). adSourceConfig and slotConfig are the same object under the names that two
// adapter generations use.
package com.zaltelio.internal;

public class BaseAdConfig {
    public final SourceConfig adSourceConfig;
    public final SourceConfig slotConfig;
    public final ServerConfig serverConfig = new ServerConfig();
    public Object devConfig;

    public BaseAdConfig(String appId, String slotId, Object devConfig) {
        adSourceConfig = new SourceConfig();
        adSourceConfig.appId = appId;
        adSourceConfig.slotId = slotId;
        slotConfig = adSourceConfig;
        this.devConfig = devConfig;
    }

    public static class SourceConfig {
        public String appId;
        public String slotId;
        /** 1 = the network bids (real-time price). */
        public int bidType;
        public int biddingType;
        public double price;
    }

    public static class ServerConfig {
        /** "width_height" ratio the server asks for, or null. */
        public String adSize;
    }
}
