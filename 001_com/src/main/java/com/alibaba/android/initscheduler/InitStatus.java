package com.alibaba.android.initscheduler;

/**
 * Where a flow stands for one action: not started, running, done, or not handled here.
 */
public enum InitStatus {
    UNSTART, INITING, INITED, NONE
}
