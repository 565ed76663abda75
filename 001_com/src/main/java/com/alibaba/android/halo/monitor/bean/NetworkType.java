/*
 * Defines the request type strings, submit, render and async, with a marker annotation kept only
 * in source code.
 */
package com.alibaba.android.halo.monitor.bean;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * 网络请求类型
 */

public class NetworkType {

    /**
     * 提交数据网络
     */
    public static final String SUBMIT = "submit";

    /**
     * 渲染网络
     */
    public static final String RENDER = "render";

    /**
     * 其他
     */
    public static final String ASYNC = "async";

    @Retention(RetentionPolicy.SOURCE)
    public @interface NetworkTypeDef {
    }

}
