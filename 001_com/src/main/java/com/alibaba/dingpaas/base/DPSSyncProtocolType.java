/*
 * Separates the reliable (0) and unreliable (1) sync protocols. The static block fills a table at
 * class load, from which forValue returns the constant for an integer, or null when none matches.
 */
package com.alibaba.dingpaas.base;

import java.util.EnumSet;
import java.util.HashMap;
import java.util.Map;

public enum DPSSyncProtocolType {
    /**
     * 可靠同步协议
     */
    RELIABLE(0),
    /**
     * 不可靠同步协议
     */
    UNRELIABLE(1),
    ;

    public final int value;
    public static final Map<Integer, DPSSyncProtocolType> ValueToEnumMap = new HashMap<>();

    DPSSyncProtocolType(int value) {
      this.value = value;
    }

    public int getValue() {
      return value;
    }

    static public DPSSyncProtocolType forValue(int value) {
      return ValueToEnumMap.get(value);
    }

    static {
      for (DPSSyncProtocolType type : EnumSet.allOf(DPSSyncProtocolType.class)) {
          ValueToEnumMap.put(type.getValue(), type);
      }
    }
}
