/*
 * Routes main-looper posting through an optional frame-rate implementation set from within the
 * package.
 */
package com.taobao.android.dinamicx;

public class DXFrameRateScheduler {
    static IDXFrameRate idxFrameRate;
    public static void postMainLooperByFrame(Runnable runnable, long... delay) {
        if (idxFrameRate != null) {
            idxFrameRate.postMainLooper(runnable, delay);
        } else {
            // Without an implementation the runnable runs at once on the calling thread and the
            // delays are ignored, while both removal methods do nothing.
            runnable.run();
        }
    }

    public static void removeMainLooperCallback(Runnable runnable) {
        if (idxFrameRate != null) {
            idxFrameRate.removeMainLooperCallback(runnable);
        }
    }

    public static void removeAllMainLooperCallbacks() {
        if (idxFrameRate != null) {
            idxFrameRate.removeAllMainLooperCallbacks();
        }
    }
}
