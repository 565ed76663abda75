/*
 * Hands out one lazily created, process-wide monitor via double-checked locking; the volatile
 * field lets threads that read it without the lock see a fully constructed instance.
 */
package com.taobao.android.weex_framework.monitor;

public class MUSExceptionMonitor {
    private static volatile MUSExceptionMonitor sInstance;

    private MUSExceptionMonitor() {
    }

    public static MUSExceptionMonitor getInstance() {
        if (sInstance == null) {
            synchronized (MUSExceptionMonitor.class) {
                if (sInstance == null) {
                    sInstance = new MUSExceptionMonitor();
                }
            }
        }

        return sInstance;
    }

    public void record(String data, Throwable throwable) {
    }
}
