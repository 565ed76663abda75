package com.alibaba.android.initscheduler;

/**
 * One start-up job; action names the flow that runs it.
 */
public interface IInitJob {
    void execute(String action);
}
