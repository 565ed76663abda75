/*
 * Two linkage kinds as enum constants: a request or a refresh.
 */
package com.taobao.android.ultron.common.model;

public enum LinkageType {
    //请求
    REQUEST,
    //刷新
    REFRESH;
    LinkageType() {
    }
}
