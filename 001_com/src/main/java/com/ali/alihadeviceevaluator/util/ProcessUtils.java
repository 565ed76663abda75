/*
 * Finds the name of the running process and tells whether it is the app's main process. It first
 * reads the kernel's command line file for its own pid. If that gives nothing, it looks for its
 * pid in ActivityManager's list of running processes. The answer is cached in a shared static
 * field, so later calls skip both lookups.
 */
package com.ali.alihadeviceevaluator.util;

import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.text.TextUtils;

import java.io.FileInputStream;
import java.util.List;

public final class ProcessUtils {

    /**
     * Shared cache, filled by getCurrProcessName and by the ActivityManager lookup.
     */
    public static String sProcessName;

    public static boolean isInMainProcess() {
        Application application = Global.context;
        if (application == null) {
            return false;
        }
        String processName = getCurrProcessName();
        String packageName = Global.context.getPackageName();
        // The main process is the one whose name equals the package name.
        return !TextUtils.isEmpty(processName) && processName.equals(packageName);
    }

    public static String getCurrProcessName() {
        Application application = Global.context;
        // A null or empty result is stored but still counts as unset, so the next call tries both
        // lookups again.
        if (TextUtils.isEmpty(sProcessName)) {
            String processName = getCurrentProcessNameViaLinuxFile();
            if (TextUtils.isEmpty(processName) && application != null) {
                processName = getCurrentProcessNameViaActivityManager(application);
            }
            sProcessName = processName;
        }
        return sProcessName;
    }

    public static String getCurrentProcessNameViaLinuxFile() {
        String procCmdlineFileName = "/proc/" + android.os.Process.myPid() + "/cmdline";
        FileInputStream fis = null;
        int nBytesRead = 0;
        byte[] buff = new byte[1024];
        try {
            fis = new FileInputStream(procCmdlineFileName);
            // One read of up to 1024 bytes, so a longer command line is cut short.
            nBytesRead = fis.read(buff);
        } catch (Exception ignore) {
        } finally {
            if (fis != null) {
                try {
                    fis.close();
                } catch (Exception ignored) {
                }
            }
        }
        // trim removes the trailing NUL bytes in cmdline, since it strips every char at or below
        // space. Zero bytes read, or a failed open, gives null.
        return nBytesRead > 0 ? new String(buff, 0, nBytesRead).trim() : null;
    }

    public static String getCurrentProcessNameViaActivityManager(Context context) {
        if (context == null) {
            return null;
        }
        if (sProcessName != null) {
            return sProcessName;
        }
        int pid = android.os.Process.myPid();
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        if (am == null) {
            return null;
        }
        List<ActivityManager.RunningAppProcessInfo> processInfo = am.getRunningAppProcesses();
        if (processInfo == null) {
            return null;
        }
        for (ActivityManager.RunningAppProcessInfo info : processInfo) {
            if (info != null && info.pid == pid) {
                // Stops at the first matching pid. If there is no match, the cache stays null and
                // null is returned.
                sProcessName = info.processName;
                break;
            }
        }
        return sProcessName;
    }

}
