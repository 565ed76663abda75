// Stand-in for the Weex 2 page renderer: one argument or result of a module call (a JSON value or a
// page callback).
package com.taobao.android.weex;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import java.util.Map;

public class WeexValue {
    private final Object value;

    private WeexValue(Object value) {
        this.value = value;
    }

    public static WeexValue of(Object value) {
        return new WeexValue(value);
    }

    public Object getValue() {
        return value;
    }

    public JSONObject toJSONObjectOrNull() {
        if (value instanceof JSONObject) {
            return (JSONObject) value;
        }
        if (value instanceof Map) {
            return new JSONObject((Map<String, Object>) value);
        }
        if (value instanceof String) {
            try {
                return JSON.parseObject((String) value);
            } catch (RuntimeException e) {
                return null;
            }
        }
        return null;
    }
}
