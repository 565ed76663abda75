// Stand-in for the fastjson library: value conversions shared by JSONObject and JSONArray.
package com.alibaba.fastjson;

import java.lang.reflect.Type;

final class Casts {
    private Casts() {
    }

    static Number number(Object value) {
        if (value == null) {
            return null;
        }
        if (value instanceof Number) {
            return (Number) value;
        }
        if (value instanceof Boolean) {
            return ((Boolean) value) ? 1 : 0;
        }
        String s = value.toString().trim();
        if (s.isEmpty() || "null".equalsIgnoreCase(s)) {
            return null;
        }
        try {
            return GsonBridge.number(s);
        } catch (NumberFormatException e) {
            throw new JSONException("can not cast to number, value : " + s);
        }
    }

    static Boolean bool(Object value) {
        if (value == null) {
            return null;
        }
        if (value instanceof Boolean) {
            return (Boolean) value;
        }
        if (value instanceof Number) {
            return ((Number) value).intValue() == 1;
        }
        String s = value.toString().trim();
        if (s.isEmpty() || "null".equalsIgnoreCase(s)) {
            return null;
        }
        if ("true".equalsIgnoreCase(s) || "1".equals(s) || "Y".equalsIgnoreCase(s) || "T".equals(s)) {
            return true;
        }
        if ("false".equalsIgnoreCase(s) || "0".equals(s) || "N".equalsIgnoreCase(s) || "F".equals(s)) {
            return false;
        }
        throw new JSONException("can not cast to boolean, value : " + s);
    }

    @SuppressWarnings("unchecked")
    static <T> T convert(Object value, Type type) {
        if (value == null) {
            return null;
        }
        if (type instanceof Class && ((Class<?>) type).isInstance(value)) {
            return (T) value;
        }
        if (type == String.class) {
            return (T) value.toString();
        }
        if (value instanceof String && type instanceof Class && !((Class<?>) type).isPrimitive()
                && Number.class.isAssignableFrom((Class<?>) type) == false
                && type != Boolean.class) {
            String s = ((String) value).trim();
            if (s.startsWith("{") || s.startsWith("[")) {
                return GsonBridge.GSON.fromJson(s, type);
            }
        }
        return (T) GsonBridge.GSON.fromJson(GsonBridge.toTree(value), type);
    }
}
