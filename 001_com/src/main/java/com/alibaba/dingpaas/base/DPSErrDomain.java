/*
 * Classifies where an error came from: the client SDK (0), a server response (1) or other business
 * logic (2). The static block fills the integer-to-constant map at class load, and forValue reads
 * that map, so values outside 0 to 2 yield null.
 */
package com.alibaba.dingpaas.base;

import java.util.EnumSet;
import java.util.HashMap;
import java.util.Map;

/**
* 错误域
*/
public enum DPSErrDomain {
    /**
     * sdk客户端错误
     */
    DPS_ERR_DOMAIN_CLIENT(0),
    /**
     * 服务器返回错误
     */
    DPS_ERR_DOMAIN_SERVER(1),
    /**
     * 其余的业务错误
     */
    DPS_ERR_EXTERNAL(2),
    ;

    public final int value;
    public static final Map<Integer, DPSErrDomain> ValueToEnumMap = new HashMap<>();

    DPSErrDomain(int value) {
      this.value = value;
    }

    public int getValue() {
      return value;
    }

    static public DPSErrDomain forValue(int value) {
      return ValueToEnumMap.get(value);
    }

    static {
      for (DPSErrDomain type : EnumSet.allOf(DPSErrDomain.class)) {
          ValueToEnumMap.put(type.getValue(), type);
      }
    }
}
