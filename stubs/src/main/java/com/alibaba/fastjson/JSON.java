// Stand-in for the fastjson library: the static parse/serialize entry points, handing the work
// on to gson (see GsonBridge).
package com.alibaba.fastjson;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

public abstract class JSON {

    public static Object parse(String text) {
        return GsonBridge.parse(text);
    }

    public static JSONObject parseObject(String text) {
        Object value = GsonBridge.parse(text);
        if (value == null || value instanceof JSONObject) {
            return (JSONObject) value;
        }
        throw new JSONException("can not cast to JSONObject: " + text);
    }

    public static <T> T parseObject(String text, Class<T> clazz) {
        return parseObject(text, (Type) clazz);
    }

    @SuppressWarnings("unchecked")
    public static <T> T parseObject(String text, Type type) {
        if (text == null || text.trim().isEmpty()) {
            return null;
        }
        try {
            return (T) GsonBridge.GSON.fromJson(text, type);
        } catch (RuntimeException e) {
            throw new JSONException(e.getMessage(), e);
        }
    }

    public static <T> T parseObject(String text, TypeReference<T> type) {
        return parseObject(text, type.getType());
    }

    public static JSONArray parseArray(String text) {
        Object value = GsonBridge.parse(text);
        if (value == null || value instanceof JSONArray) {
            return (JSONArray) value;
        }
        throw new JSONException("can not cast to JSONArray: " + text);
    }

    public static <T> List<T> parseArray(String text, Class<T> clazz) {
        JSONArray array = parseArray(text);
        if (array == null) {
            return null;
        }
        return array.toJavaList(clazz);
    }

    public static String toJSONString(Object object) {
        if (object == null) {
            return "null";
        }
        try {
            return GsonBridge.GSON.toJson(object);
        } catch (RuntimeException e) {
            throw new JSONException(e.getMessage(), e);
        }
    }

    public static String toJSONString(Object object, boolean prettyFormat) {
        if (!prettyFormat) {
            return toJSONString(object);
        }
        // Pretty text comes from gson's printer with a two-space indent, while fastjson's pretty
        // format indents with tabs, so the exact output differs.
        return GsonBridge.GSON.newBuilder().setPrettyPrinting().create().toJson(GsonBridge.toTree(object));
    }

    public static Object toJSON(Object javaObject) {
        if (javaObject == null || javaObject instanceof JSON) {
            return javaObject;
        }
        return GsonBridge.toFastjson(GsonBridge.toTree(javaObject));
    }

    public static <T> T toJavaObject(JSON json, Class<T> clazz) {
        if (json == null) {
            return null;
        }
        return GsonBridge.GSON.fromJson(GsonBridge.toTree(json), clazz);
    }

    public String toJSONString() {
        return toJSONString(this);
    }

    @Override
    public String toString() {
        return toJSONString();
    }

    static <T> List<T> newList() {
        return new ArrayList<>();
    }
}
