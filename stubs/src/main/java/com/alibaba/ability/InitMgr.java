// Stand-in for the Mega ability framework: runs the host's set-up step once.
package com.alibaba.ability;

import android.app.Application;

import java.util.HashMap;

public class InitMgr {
    private static IInitExecutor executor;
    private static boolean done;

    public static synchronized void setupExecutor(IInitExecutor exec, Application application, HashMap<String, Object> params) {
        executor = exec;
        if (exec != null && !done) {
            done = true;
            exec.init(application, params);
        }
    }

    public static synchronized boolean isInited() {
        return done;
    }
}
