/*
 * Finds the name of the current process by matching its pid against ActivityManager's list of
 * running processes, and keeps the result in a shared static field. Double-checked locking stops
 * concurrent first calls from repeating the search.
 */
package com.alibaba.android.common.util;

import android.app.ActivityManager;
import android.content.Context;
import android.text.TextUtils;

import java.util.Iterator;
import java.util.List;

public class Util {

    public static String processName;

    public static String getProcessName(Context context){
        // Fast path: once a name is cached, later calls return it without locking.
        if (TextUtils.isEmpty(processName)) {
            synchronized (Util.class) {
                // Re-check inside the lock, because another thread may have filled the field while
                // this one waited.
                if (TextUtils.isEmpty(processName)) {
                    int pid = android.os.Process.myPid();
                    ActivityManager am = (ActivityManager) context
                            .getSystemService(Context.ACTIVITY_SERVICE);
                    List<ActivityManager.RunningAppProcessInfo> apps = null;
                    if (am != null) {
                        apps = am.getRunningAppProcesses();
                    }
                    // If the service or the process list is unavailable, or no entry matches, the
                    // field stays empty, the method returns null, and the next call searches
                    // again.
                    if (null != apps) {
                        for (ActivityManager.RunningAppProcessInfo appProcess : apps) {
                            if (appProcess.pid == pid) {
                                processName = appProcess.processName;
                                break;
                            }
                        }
                    }

                }
            }
        }

        return processName;
    }
}
