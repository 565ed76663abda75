// Stand-in for the BLE-mesh library that the Belderix mesh SDK repackages (not served here): a node's feature flags (friend, low power, proxy, relay).
package com.belderix.sdk.nordicmesh;

public class Features {
    private final int friend;
    private final int lowPower;
    private final int proxy;
    private final int relay;

    public Features(int friend, int lowPower, int proxy, int relay) {
        this.friend = friend;
        this.lowPower = lowPower;
        this.proxy = proxy;
        this.relay = relay;
    }

    public int getFriend() {
        return friend;
    }

    public int getLowPower() {
        return lowPower;
    }

    public int getProxy() {
        return proxy;
    }

    public int getRelay() {
        return relay;
    }
}
