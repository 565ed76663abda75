// Stand-in for the ad exposure-monitor SDK (pririrex exposer): the SDK's wrapper around the host's network adapter.
package com.pririrex.exposer.framework.net;

public class NetAdapter implements INetAdapter {
    private final INetAdapter host;

    public NetAdapter(INetAdapter host) {
        this.host = host;
    }

    public INetAdapter getHost() {
        return host;
    }
}
