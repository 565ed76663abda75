/*
 * Lists the transports a request address may use: UDP (0), HTTP (1), QUIC (2), TLS (3) and
 * lwebsocket (4). Each constant carries its number, and a map filled in the static block at class
 * load lets forValue convert a number back.
 */
package com.alibaba.dingpaas.base;

import java.util.EnumSet;
import java.util.HashMap;
import java.util.Map;

public enum DPSRequestUriType {
    /**
     * udp
     */
    REQUEST_URI_UDP(0),
    /**
     * http
     */
    REQUEST_URI_HTTP(1),
    /**
     * quic
     */
    REQUEST_URI_QUIC(2),
    /**
     * tls
     */
    REQUEST_URI_TLS(3),
    /**
     * lwebsocket
     */
    REQUEST_URI_LWS(4),
    ;

    public final int value;
    public static final Map<Integer, DPSRequestUriType> ValueToEnumMap = new HashMap<>();

    DPSRequestUriType(int value) {
      this.value = value;
    }

    public int getValue() {
      return value;
    }

    /**
     * Gives null for anything outside 0 to 4, for example forValue(5).
     */
    static public DPSRequestUriType forValue(int value) {
      return ValueToEnumMap.get(value);
    }

    static {
      for (DPSRequestUriType type : EnumSet.allOf(DPSRequestUriType.class)) {
          ValueToEnumMap.put(type.getValue(), type);
      }
    }
}
