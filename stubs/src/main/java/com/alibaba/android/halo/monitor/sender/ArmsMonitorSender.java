// Stand-in for the ARMS alarm sender that the trade monitor's sender adapter hands its alarms to:
// no remote end here, each alarm (module, monitor point, argument JSON) goes to the log.
package com.alibaba.android.halo.monitor.sender;

import android.content.Context;
import android.util.Log;

public final class ArmsMonitorSender {
    private ArmsMonitorSender() {
    }

    public static void commit(Context context, String module, String monitorPoint, String arg) {
        Log.i("ArmsMonitorSender", module + "/" + monitorPoint + ": " + arg);
    }
}
