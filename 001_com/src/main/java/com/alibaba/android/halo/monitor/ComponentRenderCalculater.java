/*
 * Detects when a burst of component render successes has gone quiet. The first report while
 * rendering starts a Timer that ticks every 10 ms, and each later report sets cleanTag so the next
 * tick restarts the count. Once about 100 ms pass without a report, the monitor's page render
 * success is committed and the Timer is cancelled.
 */
package com.alibaba.android.halo.monitor;

import java.util.Timer;
import java.util.TimerTask;

public class ComponentRenderCalculater {
    public final long timeStep = 10L;
    public boolean isFirstComponentRendering = true;
    public boolean isRendering;
    public boolean cleanTag;
    public long timeMills;

    public Timer timer = new Timer();

    public final Timer getTimer() {
        return timer;
    }

    public final void setTimer(Timer timer) {
        this.timer = timer;
    }

    public ComponentRenderCalculater() {
        isRendering = true;
    }

    public final boolean isRendering() {
        return isRendering;
    }

    public final void setRendering(boolean rendering) {
        isRendering = rendering;
    }

    public final void postRenderSuccess(final AlarmMonitor component) {
        synchronized (this) {
            cleanTag = true;
        }
        // Later reports only set cleanTag. After finishing, isRendering stays false, so this
        // instance never schedules again.
        if (isRendering && isFirstComponentRendering) {
            isFirstComponentRendering = false;
            timer.schedule(new TimerTask() {
                @Override
                public void run() {
                    synchronized (ComponentRenderCalculater.this) {
                        if (cleanTag) {
                            timeMills = 0;
                        }
                        cleanTag = false;
                    }
                    // A reset tick leaves 10, nine quiet ticks bring the count to 100, and the
                    // next tick reports, about 100 ms after the reset.
                    if (timeMills < 100) {
                        timeMills = timeMills + timeStep;
                    } else {
                        // 100ms没有再次渲染调用，就认为这一次的是首屏render成功，进行统计
                        setRendering(false);
                        isFirstComponentRendering = true;
                        component.commitRenderSuccess();
                        getTimer().cancel();
                    }
                }
            }, 0, timeStep);
        }
    }
}
