/*
 * Ranks log severity from debug (0) through info, warning and error to fatal (4), so a larger
 * number means a more severe level. forValue turns a raw number back into its level through a map
 * filled at class load, and returns null outside 0 to 4.
 */
package com.alibaba.dingpaas.base;

import java.util.EnumSet;
import java.util.HashMap;
import java.util.Map;

public enum DPSLogLevel {
    /**
     * 调试日志
     */
    DPS_LOG_LEVEL_DEBUG(0),
    /**
     * 信息日志
     */
    DPS_LOG_LEVEL_INFO(1),
    /**
     * 警告日志
     */
    DPS_LOG_LEVEL_WARNING(2),
    /**
     * 错误日志
     */
    DPS_LOG_LEVEL_ERROR(3),
    /**
     * 致命错误
     */
    DPS_LOG_LEVEL_FATAL(4),
    ;

    public final int value;
    public static final Map<Integer, DPSLogLevel> ValueToEnumMap = new HashMap<>();

    DPSLogLevel(int value) {
      this.value = value;
    }

    public int getValue() {
      return value;
    }

    static public DPSLogLevel forValue(int value) {
      return ValueToEnumMap.get(value);
    }

    static {
      for (DPSLogLevel type : EnumSet.allOf(DPSLogLevel.class)) {
          ValueToEnumMap.put(type.getValue(), type);
      }
    }
}
