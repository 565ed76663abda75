// Stand-in for the Motu main-looper watch: sampling switch.
package com.alibaba.motu.watch;

public class MotuWatch {
    private static final MotuWatch INSTANCE = new MotuWatch();
    private volatile boolean sampling = true;

    public static MotuWatch getInstance() {
        return INSTANCE;
    }

    /**
     * Only clears the flag; no main-looper sampling runs in this stub.
     */
    public void closeMainLooperSampling() {
        sampling = false;
    }

    public boolean isSampling() {
        return sampling;
    }
}
