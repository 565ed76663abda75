/*
 * Names the daily, pre-release and online environments, numbered 0 to 2, and keeps a class-wide
 * map from each number back to its constant for forValue lookups.
 */
package com.alibaba.dingpaas.base;

import java.util.EnumSet;
import java.util.HashMap;
import java.util.Map;

public enum DPSEnvType {
    /**
     * 日常环境
     */
    ENV_TYPE_DAILY(0),
    /**
     * 预发环境
     */
    ENV_TYPE_PRE_RELEASE(1),
    /**
     * 线上环境
     */
    ENV_TYPE_ONLINE(2),
    ;

    public final int value;
    public static final Map<Integer, DPSEnvType> ValueToEnumMap = new HashMap<>();

    DPSEnvType(int value) {
      this.value = value;
    }

    public int getValue() {
      return value;
    }

    /**
     * An unknown integer such as 3 gives null, not an exception.
     */
    static public DPSEnvType forValue(int value) {
      return ValueToEnumMap.get(value);
    }

    static {
      for (DPSEnvType type : EnumSet.allOf(DPSEnvType.class)) {
          ValueToEnumMap.put(type.getValue(), type);
      }
    }
}
