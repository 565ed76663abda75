package com.alibaba.android.initscheduler;

/**
 * Decides whether a job runs in the process of the given name.
 */
public interface IProcessSelector {
    boolean isSelectedProcess(String processName);
}
