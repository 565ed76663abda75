/*
 * Holds the allowed status strings for AlarmArg; ArgStatusDef is a source-only marker on setStatus
 * and checks nothing at run time.
 */
package com.alibaba.android.halo.monitor.bean;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * 方法调用状态
 */

public class ArgStatus  {
    public static final String SUCCESS = "success";
    public static final String FAILURE = "failure";
    public static final String COMMIT = "commit";
    public static final String CANCEL = "cancel";

    @Retention(RetentionPolicy.SOURCE)
    public @interface ArgStatusDef {

    }


}
