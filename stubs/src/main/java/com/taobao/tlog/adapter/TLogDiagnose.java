// Stand-in for the TLog adapter: remote diagnosis switch (kept off: no remote side here).
package com.taobao.tlog.adapter;

public class TLogDiagnose {
    private static volatile boolean inited;

    public static void init() {
        inited = true;
    }

    public static boolean isInited() {
        return inited;
    }
}
