/*
 * Polls a view every 250 ms and tells each listener whether at least half of it is on screen. A
 * single-thread scheduler posts the check to the view's UI thread with view.post, and the test and
 * the callbacks run there. Listeners hear the state on every tick, not only when it changes.
 * Polling starts in the constructor. stop() ends it and drops the view and listeners, and start()
 * cannot run again afterwards because started stays true.
 */
package cj.mobile.ad.internal;

import android.graphics.Rect;
import android.view.View;

import cj.mobile.zy.ad.internal.utilities.HaoboLog;

import java.util.ArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

public class VisibilityChecker {
    public View view;
    public ScheduledExecutorService scheduler;
    public Runnable checkTask;
    /**
     * Guards start() so repeated calls create no second scheduler.
     */
    public boolean started = false;

    public ArrayList<VisibilityListener> listeners;

    public interface VisibilityListener {
        void onVisibilityChanged(boolean visible);
    }

    public VisibilityChecker(View view) {
        this.view = view;
        listeners = new ArrayList<VisibilityListener>();
        // Listeners added after this still get the state on the next tick, because every tick
        // reports it.
        start();
    }

    public static VisibilityChecker create(View view) {
        if (view == null) {
            HaoboLog.d(HaoboLog.nativeLogTag, "Unable to check visibility");
            // Callers must handle a null result when no view is given.
            return null;
        }
        return new VisibilityChecker(view);
    }

    public void addListener(VisibilityListener listener) {
        if (listener != null) {

            // Nulls are skipped above, but the same listener can be added twice and is then called
            // twice per tick.
            listeners.add(listener);
        }
    }

    public void removeListener(VisibilityListener listener) {

        listeners.remove(listener);

    }

    public void start() {

        if (started) {
            return ;
        }
        started = true;

        checkTask = new Runnable() {

            @Override

            public void run() {

                // listeners is null after stop(), so a task that still runs then does nothing.
                if (listeners != null) {

                    // Working on a copy lets listeners add or remove themselves during a callback
                    // without a ConcurrentModificationException.
                    ArrayList<VisibilityListener> listenerList =
                            new ArrayList<VisibilityListener>(listeners);

                    if (isViewVisible()) {

                        for (VisibilityListener listener : listenerList) {
                            listener.onVisibilityChanged(true);
                        }
                    } else {

                        for (VisibilityListener listener : listenerList) {

                            listener.onVisibilityChanged(false);

                        }

                    }
                }

            }

        };

        scheduler = Executors.newSingleThreadScheduledExecutor();

        scheduler.scheduleWithFixedDelay(new Runnable() {

            @Override

            public void run() {

                // The check is moved to the view's UI thread, where view state is read.
                view.post(checkTask);

            }

        }, 0, 250, TimeUnit.MILLISECONDS);

    }

    /**

     * check whether at least 50 percent of the view

     * is visible on screen.

     */

    public boolean isViewVisible() {

        if(view == null || view.getVisibility() != View.VISIBLE || view.getParent() == null) {

            return false;

        }

        Rect rect = new Rect();

        //checks whether any part of this view’s bounds is currently visible

        if(!view.getGlobalVisibleRect(rect)) {

            return false;

        }

        // Example: for a 100x200 view, a 100x120 visible rect gives 12000*100 >= 20000*50, so it
        // is visible; a 100x90 rect gives 900000 < 1000000, so it is not.
        int visibleArea = rect.height() * rect.width();

        int viewArea = view.getHeight() * view.getWidth();

        // A view with zero width or height counts as not visible.
        if (viewArea > 0) {

            int threshold = 50;

            //check for the rate of visible part

            return (visibleArea * 100 >= viewArea * threshold);

        }

        return false;

    }

    public void stop() {

        ExecutorService scheduler = this.scheduler;

        if (scheduler != null){

            // shutdownNow stops further ticks, and a check already posted to the view is removed
            // below.
            scheduler.shutdownNow();

        }

        if (view != null){

            view.removeCallbacks(checkTask);

            view = null;

        }

        listeners = null;

    }
}
