// Stand-in for the ad exposure-monitor SDK (pririrex exposer): the host's user tracker.
package com.pririrex.exposer.framework.ut;

public interface IUserTracker {
}
