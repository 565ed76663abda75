/*
 * Implements the frame-rate interface by forwarding each posting and removal call unchanged to the
 * ADaemon main-looper scheduler, including the delay varargs.
 */
package com.taobao.android.dinamicx;

import com.taobao.adaemon.ADaemon;

class DXFrameRateImpl implements IDXFrameRate {
    public DXFrameRateImpl() {}

    @Override
    public void postMainLooper(Runnable runnable, long... delays) {
        ADaemon.postMainLooper(runnable, delays);
    }

    @Override
    public void removeMainLooperCallback(Runnable runnable) {
        ADaemon.removeMainLooperCallback(runnable);
    }

    @Override
    public void removeAllMainLooperCallbacks() {
        ADaemon.removeAllMainLooperCallbacks();
    }
}
