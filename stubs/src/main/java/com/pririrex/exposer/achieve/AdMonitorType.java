// Stand-in for the ad exposure-monitor SDK (pririrex exposer): the kinds of monitored ad events.
package com.pririrex.exposer.achieve;

public enum AdMonitorType {
    CLICK,
    EXPOSE,
    INTERACT
}
