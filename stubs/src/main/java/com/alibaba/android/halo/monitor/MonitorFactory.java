// Stand-in for the Alibaba trade monitor registry: monitors kept by module name for the process.
package com.alibaba.android.halo.monitor;

import android.content.Context;

import java.util.concurrent.ConcurrentHashMap;

public final class MonitorFactory {
    private static final ConcurrentHashMap<String, AlarmMonitor> MONITORS = new ConcurrentHashMap<>();
    private static volatile Context context;

    private MonitorFactory() {
    }

    public static void setUp(Context ctx) {
        context = ctx == null ? null : ctx.getApplicationContext();
    }

    public static void register(String name, AlarmMonitor monitor) {
        if (name != null && monitor != null) {
            MONITORS.put(name, monitor);
        }
    }

    /** The monitor registered under the name, or null. */
    public static AlarmMonitor find(String name) {
        return name == null ? null : MONITORS.get(name);
    }
}
