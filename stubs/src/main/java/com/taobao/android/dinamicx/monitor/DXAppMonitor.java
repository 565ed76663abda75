// Stand-in for the DinamicX card renderer: engine monitoring level; nothing is reported here.
package com.taobao.android.dinamicx.monitor;

public class DXAppMonitor {
    private static volatile int level;

    public static void setMonitorLevel(int l) {
        level = l;
    }

    public static int getMonitorLevel() {
        return level;
    }
}
