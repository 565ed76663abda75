// Stand-in for the ad exposure-monitor SDK (pririrex exposer): the SDK's wrapper around the host's user tracker.
package com.pririrex.exposer.framework.ut;

public class UserTrackerWrapper {
    private final IUserTracker host;

    public UserTrackerWrapper(IUserTracker host) {
        this.host = host;
    }

    public IUserTracker getHost() {
        return host;
    }
}
