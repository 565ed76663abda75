/*
 * Broadcasts frame and scroll callbacks to every registered IScrollListener in insertion order,
 * with each method looping over the one shared list. Because the list is a CopyOnWriteArrayList,
 * listeners can be added or removed during a broadcast. The running loop keeps its snapshot, and
 * the change shows from the next call.
 */
package com.taobao.application.common.impl;

import android.app.Activity;

import com.taobao.application.common.IScrollListener;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class ScrollListenerGroup implements IScrollListener, IListenerGroup<IScrollListener> {
    /**
     * Duplicates are allowed: a listener added twice receives each event twice, and remove drops
     * only its first copy.
     */
    public final List<IScrollListener> listeners = new CopyOnWriteArrayList<>();

    @Override
    public void onDoFrame(long frameCostNs) {
        for (IScrollListener listener : listeners) {
            listener.onDoFrame(frameCostNs);
        }
    }

    @Override
    public void onStopMonitorDoFrame() {
        for (IScrollListener listener : listeners) {
            listener.onStopMonitorDoFrame();
        }
    }

    @Override
    public void onScrollStart(Activity activity, int type) {
        for (IScrollListener listener : listeners) {
            listener.onScrollStart(activity, type);
        }
    }

    @Override
    public void onScrollEnd(Activity activity, int type, String stage) {
        for (IScrollListener listener : listeners) {
            listener.onScrollEnd(activity, type, stage);
        }
    }

    /**
     * This overload has no type argument and forwards to the listeners' matching two-argument
     * overload, not the three-argument one.
     */
    @Override
    public void onScrollEnd(Activity activity, String stage) {
        for (IScrollListener listener : listeners) {
            listener.onScrollEnd(activity, stage);
        }
    }


    @Override
    public void addListener(IScrollListener listener) {
        listeners.add(listener);
    }

    @Override
    public void removeListener(IScrollListener listener) {
        listeners.remove(listener);
    }
}
