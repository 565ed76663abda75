/*
 * Lets MonitorFactory send alarms by forwarding each commit with the Context given at construction
 * to ArmsMonitorSender.
 */
package com.alibaba.android.halo.monitor.sender;

import android.content.Context;

import com.alibaba.android.halo.monitor.MonitorFactory;

/**
 * 报警上报 adapter
 */

public class ArmsMonitorSenderAdapter implements  MonitorFactory.SenderAdapter {
    public Context context;

    public ArmsMonitorSenderAdapter(Context c) {
        this.context = c;
    }

    @Override
    public void commit(String module, String page, String arg) {
        // Passes module, page and arg through unchanged.
        ArmsMonitorSender.commit(context, module, page, arg);
    }
}
