/*
 * Marks a request address as the main (0) or backup (1) one. A map filled in the static block at
 * class load lets forValue convert these numbers back into constants.
 */
package com.alibaba.dingpaas.base;

import java.util.EnumSet;
import java.util.HashMap;
import java.util.Map;

public enum DPSRequestScene {
    /**
     * 主环境
     */
    SCENE_MAIN_ADDRESS(0),
    /**
     * 备用环境
     */
    SCENE_BACKUP_ADDRESS(1),
    ;

    public final int value;
    public static final Map<Integer, DPSRequestScene> ValueToEnumMap = new HashMap<>();

    DPSRequestScene(int value) {
      this.value = value;
    }

    public int getValue() {
      return value;
    }

    /**
     * Returns null for any number other than 0 or 1.
     */
    static public DPSRequestScene forValue(int value) {
      return ValueToEnumMap.get(value);
    }

    static {
      for (DPSRequestScene type : EnumSet.allOf(DPSRequestScene.class)) {
          ValueToEnumMap.put(type.getValue(), type);
      }
    }
}
