// Stand-in for the ad exposure-monitor SDK (pririrex exposer): the host's alarm hook.
package com.pririrex.exposer.framework.alarm;

public interface IAlarmMonitor {
}
