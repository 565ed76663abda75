// Stand-in for the ad exposure-monitor SDK (pririrex exposer): the host's network adapter.
package com.pririrex.exposer.framework.net;

public interface INetAdapter {
}
