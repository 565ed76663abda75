// Stand-in for the Mega ability framework: how one API runs (1: on the main thread, 2: any thread).
package com.alibaba.ability.builder;

public class ApiSpec {
    public final int threadMode;

    public ApiSpec(int threadMode) {
        this.threadMode = threadMode;
    }
}
