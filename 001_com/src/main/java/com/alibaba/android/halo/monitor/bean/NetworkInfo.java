/*
 * Carries the network type, API name and session id of one request, plus a trace id that only
 * setTraceId fills.
 */
package com.alibaba.android.halo.monitor.bean;

public class NetworkInfo {
    public String currentNetworkType;
    public String apiName;
    public String sessionId;
    public String traceId;

    public NetworkInfo(String currentNetworkType, String apiName, String sessionId) {
        this.currentNetworkType = currentNetworkType;
        this.apiName = apiName;
        this.sessionId = sessionId;
    }

    public String getSessionId() {
        return sessionId;
    }

    public String getCurrentNetworkType() {
        return currentNetworkType;
    }

    public String getApiName() {
        return apiName;
    }

    public String getTraceId() {
        return traceId;
    }

    /**
     * Also called by AlarmArg.setNetworkInfo, which overwrites any earlier trace id.
     */
    public void setTraceId(String traceId) {
        this.traceId = traceId;
    }
}
