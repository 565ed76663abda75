/*
 * Tells apart the two media host kinds, CDN (0) and upload authentication (1), and keeps a map,
 * filled once at class load, from which forValue returns the constant for an integer.
 */
package com.alibaba.dingpaas.base;

import java.util.EnumSet;
import java.util.HashMap;
import java.util.Map;

public enum DPSMediaHostType {
    /**
     * cdn
     */
    MEDIA_HOST_TYPE_CDN(0),
    /**
     * 上传认证
     */
    MEDIA_HOST_TYPE_AUTH(1),
    ;

    public final int value;
    public static final Map<Integer, DPSMediaHostType> ValueToEnumMap = new HashMap<>();

    DPSMediaHostType(int value) {
      this.value = value;
    }

    public int getValue() {
      return value;
    }

    /**
     * Any integer other than 0 or 1 returns null.
     */
    static public DPSMediaHostType forValue(int value) {
      return ValueToEnumMap.get(value);
    }

    static {
      for (DPSMediaHostType type : EnumSet.allOf(DPSMediaHostType.class)) {
          ValueToEnumMap.put(type.getValue(), type);
      }
    }
}
