// Stand-in for the Motu crash reporter: on enable it installs an uncaught-exception handler that
// writes the crash (thread, stack) to logcat and to files/crash/last_crash.txt, then hands on to
// the previous handler. Listeners set with setCrashCaughtListener add their fields (one line each).
package com.alibaba.motu.crashreporter;

import android.content.Context;
import android.util.Log;

import java.io.File;
import java.io.FileWriter;
import java.io.PrintWriter;

public class MotuCrashReporter {
    private static final MotuCrashReporter INSTANCE = new MotuCrashReporter();
    private volatile boolean enabled;

    public static MotuCrashReporter getInstance() {
        return INSTANCE;
    }

    public synchronized boolean enable(Context context, String appId, String appKey, String appVersion,
                                       String channel, String userNick, ReporterConfigure configure) {
        if (enabled || context == null) {
            return enabled;
        }
        enabled = true;
        // the adapter's listeners: the last resumed activity's name goes with each crash (class found by name: it may be absent)
        com.alibaba.motu.crashreportadapterLoader.activityMonitor.ActivityNameManager.getInstance().watch(context);
        try {
            setCrashCaughtListener((IUTCrashCaughtListener) Class.forName("com.alibaba.motu.watch.activityCallback.ActivityNameCallBack").getDeclaredConstructor().newInstance());
        } catch (ReflectiveOperationException | ClassCastException ignored) {
            // no adapter listener in this build
        }
        final File dir = new File(context.getFilesDir(), "crash");
        final Thread.UncaughtExceptionHandler previous = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler((thread, error) -> {
            Log.e("MotuCrashReporter", "crash in " + thread.getName() + " (" + appVersion + ")", error);
            if (dir.isDirectory() || dir.mkdirs()) {
                try (PrintWriter out = new PrintWriter(new FileWriter(new File(dir, "last_crash.txt")))) {
                    out.println(appId + " " + appVersion + " " + thread.getName());
                    error.printStackTrace(out);
                    for (IUTCrashCaughtListener l : LISTENERS) {
                        out.println(l.onCrashCaught(thread, error));
                    }
                } catch (Exception ignored) {
                    // nothing more can be done in a crashing process
                }
            }
            if (previous != null) {
                previous.uncaughtException(thread, error);
            }
        });
        return true;
    }

    private static final java.util.List<IUTCrashCaughtListener> LISTENERS = new java.util.concurrent.CopyOnWriteArrayList<>();

    public void setCrashCaughtListener(IUTCrashCaughtListener listener) {
        if (listener != null) {
            LISTENERS.add(listener);
        }
    }

    public boolean isEnabled() {
        return enabled;
    }
}
