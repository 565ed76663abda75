/*
 * Names three request kinds with fixed int codes and maps an int back to its constant, using a
 * table that is filled once when the class loads.
 */
package com.alibaba.dingpaas.base;

import java.util.EnumSet;
import java.util.HashMap;
import java.util.Map;

public enum DPSBackupRequestRpc {
    SEND_BY_RECEIVERSCOPE(0),
    LIST_USER_MESSAGES(1),
    GET_BY_CIDS(2);

    @SuppressWarnings("unused")
    private final int value;

    private DPSBackupRequestRpc(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }

    private static final Map<Integer, DPSBackupRequestRpc> ValueToEnumMap = new HashMap<Integer, DPSBackupRequestRpc>();
    static {
        for (DPSBackupRequestRpc type : EnumSet.allOf(DPSBackupRequestRpc.class)) {
            ValueToEnumMap.put(type.getValue(), type);
        }
    }

    /**
     * Reads from the table, so forValue(2) gives GET_BY_CIDS, while a code not listed, such as 3,
     * gives null instead of throwing.
     */
    public static DPSBackupRequestRpc forValue(int value) {
        return ValueToEnumMap.get(value);
    }

}
