/*
 * Picks the payload encoding for RPC business data, MsgPack (0) or JSON (1). A table filled at
 * class load maps these numbers back to their constants.
 */
package com.alibaba.dingpaas.base;

import java.util.EnumSet;
import java.util.HashMap;
import java.util.Map;

public enum DPSRpcDataType {
    /**
     * MsgPack
     */
    DT_MSGPACK(0),
    /**
     * Json
     */
    DT_JSON(1),
    ;

    public final int value;
    public static final Map<Integer, DPSRpcDataType> ValueToEnumMap = new HashMap<>();

    DPSRpcDataType(int value) {
      this.value = value;
    }

    public int getValue() {
      return value;
    }

    /**
     * Returns null for any other integer.
     */
    static public DPSRpcDataType forValue(int value) {
      return ValueToEnumMap.get(value);
    }

    static {
      for (DPSRpcDataType type : EnumSet.allOf(DPSRpcDataType.class)) {
          ValueToEnumMap.put(type.getValue(), type);
      }
    }
}
