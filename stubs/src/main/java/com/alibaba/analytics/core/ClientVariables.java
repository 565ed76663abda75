// Stand-in for the UT analytics core: client-wide values.
package com.alibaba.analytics.core;

public class ClientVariables {
    private static final ClientVariables INSTANCE = new ClientVariables();
    private volatile String appKey;

    public static ClientVariables getInstance() {
        return INSTANCE;
    }

    public void setAppKey(String appKey) {
        this.appKey = appKey;
    }

    public String getAppKey() {
        return appKey;
    }
}
