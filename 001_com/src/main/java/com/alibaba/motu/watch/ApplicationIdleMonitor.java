/*
 * Tracks whether the app has gone at least five seconds without starting an activity, and adjusts
 * a MainLooperMonitor's check interval as activities stop and resume. The constructor registers an
 * inner lifecycle listener on the application context. That listener stamps touchTime on each
 * activity start, and isIdleStatus compares that stamp against the clock. The listener also writes
 * intervalTime on the monitor passed to setMainLooperMonitor, and destroying any activity sets the
 * shared config's closeMainLooperMonitor flag.
 */
package com.alibaba.motu.watch;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import com.alibaba.motu.watch.activityCallback.ActivityNameManager;
import com.alibaba.motu.watch.mainRunLoop.MainLooperMonitor;

/**
 * 主进程 是否为空闲状态
 *
 */
public class ApplicationIdleMonitor {

    public Context context;
    public boolean isIdle = false;
    public long touchTime = 0;

    public MainLooperMonitor mainLooperMonitor = null;

    public ApplicationIdleMonitor(Context context) {
        try {
            this.context = context;
            //注册声明周期
            if (context.getApplicationContext() instanceof Application) {
                ((Application) this.context.getApplicationContext()).registerActivityLifecycleCallbacks(new ActivityLifeCycleListener());
            }
        } catch (Exception ex) {
            Log.e(WatchConfig.TAG, "application monitor err", ex);
        }
    }

    public void setMainLooperMonitor(MainLooperMonitor mainLooperMonitor) {
        this.mainLooperMonitor = mainLooperMonitor;
    }

    /**
     * Idle means at least 5000 ms since the last activity start: after a start at t, a call at
     * t+4999 gives false and one at t+5000 gives true. While touchTime is still 0, the stored
     * isIdle value (false at first) is returned unchanged.
     */
    public boolean isIdleStatus() {
        long nowTime = System.currentTimeMillis();
        if (touchTime != 0) {
            if ((nowTime - touchTime) >= 5000) {
                isIdle = true;
            } else {
                isIdle = false;
            }
        }
        return isIdle;
    }

    @TargetApi(14)
    public class ActivityLifeCycleListener implements Application.ActivityLifecycleCallbacks {
        public void onActivityCreated(Activity paramActivity, Bundle paramBundle) {
        }

        public void onActivityDestroyed(Activity paramActivity) {
            MotuWatch.getInstance().getWatchConfig().closeMainLooperMonitor = true;
        }

        public void onActivityPaused(Activity paramActivity) {
        }

        public void onActivitySaveInstanceState(Activity paramActivity, Bundle paramBundle) {
        }

        public void onActivityStarted(Activity paramActivity) {
            ApplicationIdleMonitor.this.touchTime = System.currentTimeMillis();

            try {
                ActivityNameManager.getInstance().addActivityName(paramActivity.getLocalClassName());
            } catch (Exception e) {
            }
        }

        public void onActivityStopped(Activity activity) {
            //监控值设置成2倍
            if(ApplicationIdleMonitor.this.mainLooperMonitor != null){
                // Stopping doubles the base interval with a 10000 ms ceiling: a base of 5000 gives
                // 10000, and a base of 6000 gives 12000, cut to 10000.
                ApplicationIdleMonitor.this.mainLooperMonitor.intervalTime = ApplicationIdleMonitor.this.mainLooperMonitor._baseInterval * 2;
                if(ApplicationIdleMonitor.this.mainLooperMonitor.intervalTime > 10000){
                    ApplicationIdleMonitor.this.mainLooperMonitor.intervalTime = 10000;
                }
            }
        }

        public void onActivityResumed(Activity activity) {
            //监控值还原
            if(ApplicationIdleMonitor.this.mainLooperMonitor != null){
                // Restores the base interval, and samplingCal runs again so _isStopMonitor is
                // recomputed from the sampling flags.
                ApplicationIdleMonitor.this.mainLooperMonitor.intervalTime = ApplicationIdleMonitor.this.mainLooperMonitor._baseInterval;
                ApplicationIdleMonitor.this.mainLooperMonitor.samplingCal();
            }
        }
    }
}
