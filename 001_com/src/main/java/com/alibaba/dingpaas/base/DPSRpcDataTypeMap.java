/*
 * Bundles the settings for one RPC: the payload encoding, whether retry is enabled, a timeout in
 * milliseconds and a map of extra string key-value parameters. It is a serializable value object
 * with public fields and plain getters.
 */
package com.alibaba.dingpaas.base;

import java.io.Serializable;
import java.util.HashMap;

/**
 * rpc业务数据类型
 */
public final class DPSRpcDataTypeMap implements Serializable {
    public static final long serialVersionUID = 3021541846541968702L;

    /**
     * Defaults to MsgPack. The four-argument constructor replaces it only when dataType is not
     * null.
     */
    public DPSRpcDataType dataType = DPSRpcDataType.DT_MSGPACK;

    public boolean enableRetry = false;

    /**
     * The no-argument constructor keeps this default of 40000 ms, which is 40 seconds. The full
     * constructor stores whatever value it gets, without a range check.
     */
    public long timeoutMs = 40000L;

    public HashMap<String, String> kvParams;

    public DPSRpcDataTypeMap(
            DPSRpcDataType dataType,
            boolean enableRetry,
            long timeoutMs,
            HashMap<String, String> kvParams) {
        if (dataType != null) {
            this.dataType = dataType;
        }
        this.enableRetry = enableRetry;
        this.timeoutMs = timeoutMs;
        // Keeps the caller's own map reference, so later changes to that map show through this
        // object. A null map stays null.
        this.kvParams = kvParams;
    }

    public DPSRpcDataTypeMap() {
    }

    public DPSRpcDataType getDataType() {
        return dataType;
    }

    public boolean getEnableRetry() {
        return enableRetry;
    }

    public HashMap<String, String> getKvParams() {
        return kvParams;
    }

    public long getTimeoutMs() {
        return timeoutMs;
    }

    @Override
    public String toString() {
        return "DPSRpcDataTypeMap{" +
                "dataType=" + dataType +
                ",enableRetry=" + enableRetry +
                ",timeoutMs=" + timeoutMs +
                ",kvParams=" + kvParams +
                "}";
    }
}
