/*
 * Lists the stages of the SDK's link to the server, from unconnected through connecting, connected
 * and authenticating to authenticated, numbered 0 to 4.
 */
package com.alibaba.dingpaas.base;

import java.util.EnumSet;
import java.util.HashMap;
import java.util.Map;

/**
* sdk与服务器的连接状态
*/
public enum DPSConnectionStatus {
    /**
     * 未连接状态
     */
    CS_UNCONNECTED(0),
    /**
     * 正在建连
     */
    CS_CONNECTING(1),
    /**
     * 连接建立，还未通过鉴权
     */
    CS_CONNECTED(2),
    /**
     * 连接建立，正在通过鉴权
     */
    CS_AUTHING(3),
    /**
     * 连接建立，已经通过鉴权
     */
    CS_AUTHED(4);

    public final int value;
    public static final Map<Integer, DPSConnectionStatus> ValueToEnumMap = new HashMap<>();

    DPSConnectionStatus(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }

    /**
     * Returns null for any integer outside 0 to 4.
     */
    static public DPSConnectionStatus forValue(int value) {
        return ValueToEnumMap.get(value);
    }

    static {
        // The map is filled here and not in the constructor because the enum constants are created
        // before the map field is initialized.
        for (DPSConnectionStatus type : EnumSet.allOf(DPSConnectionStatus.class)) {
            ValueToEnumMap.put(type.getValue(), type);
        }
    }
}
