/*
 * Finds the current process name once and caches it in currentProcessName for later calls. It
 * tries, in order, Application.getProcessName on API level P and above, the hidden
 * ActivityThread.currentProcessName through reflection, and finally a scan of ActivityManager's
 * running processes for this pid. The package name is the fallback when that scan finds nothing.
 */
package com.alibaba.android.intl.privacy;

import android.annotation.SuppressLint;
import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.text.TextUtils;

import java.lang.reflect.Method;
import java.util.List;

public class ProcessUtil {

    /**
     * Any non-null value is returned as is on later calls, including one left by an earlier lookup
     * step.
     */
    public static String currentProcessName = null;

       public static String getCurrentProcessName(Context context) {
        if (currentProcessName != null) {
            return currentProcessName;
        }
        //android 9.0 之后可以直接获取
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.P) {
            currentProcessName = Application.getProcessName();
            if (!TextUtils.isEmpty(currentProcessName)) {
                return currentProcessName;
            }
        }
        //通过反射ActivityThread获取当前进程名
        currentProcessName = getCurrentProcessNameByActivityThread();
        if (!TextUtils.isEmpty(currentProcessName)) {
            return currentProcessName;
        }

        //通过ActivityManager 获取当前进程名
        currentProcessName = context.getPackageName();
        int pid = android.os.Process.myPid();
        ActivityManager manager = (ActivityManager) context.getSystemService(
            Context.ACTIVITY_SERVICE);
        if (manager == null) {
            return currentProcessName;
        }
        List<ActivityManager.RunningAppProcessInfo> runningApps = manager.getRunningAppProcesses();
        if (runningApps == null) {
            return currentProcessName;
        }
        for (ActivityManager.RunningAppProcessInfo procInfo : runningApps) {
            // Only this process's own pid matches; if none does, the package name set above stays.
            if (procInfo.pid == pid) {
                currentProcessName = procInfo.processName;
                break;
            }
        }
        return currentProcessName;
    }

    /**
     * Returns null when the method is missing, throws, or gives a non-String, which sends the
     * caller on to the ActivityManager step.
     */
    public static String getCurrentProcessNameByActivityThread(){
        String processName = null;
        try {
            @SuppressLint("PrivateApi")
            final Method declaredMethod = Class.forName("android.app.ActivityThread", false,
                Application.class.getClassLoader())
                .getDeclaredMethod("currentProcessName", (Class<?>[]) new Class[0]);
            declaredMethod.setAccessible(true);
            final Object result = declaredMethod.invoke(null, new Object[0]);
            if (result instanceof String) {
                processName = (String) result;
            }
        } catch (Throwable ignore) { }
        return processName;
    }
}
