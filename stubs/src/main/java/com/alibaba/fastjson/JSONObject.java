// Stand-in for the fastjson library: a JSON object as an ordered map, with fastjson's typed
// getters (numbers and strings convert as fastjson converts them).
package com.alibaba.fastjson;

import java.lang.reflect.Type;
import java.math.BigDecimal;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

public class JSONObject extends JSON implements Map<String, Object>, Cloneable, java.io.Serializable {
    private final Map<String, Object> map;

    public JSONObject() {
        this.map = new LinkedHashMap<>();
    }

    /**
     * ordered is ignored here, and this map, like the other constructors' maps, always keeps
     * insertion order; fastjson uses a HashMap unless ordered is true.
     */
    public JSONObject(boolean ordered) {
        this();
    }

    public JSONObject(int initialCapacity) {
        this.map = new LinkedHashMap<>(initialCapacity);
    }

    @SuppressWarnings("unchecked")
    public JSONObject(Map<String, ?> map) {
        this.map = map == null ? new LinkedHashMap<>() : (Map<String, Object>) map;
    }

    public Map<String, Object> getInnerMap() {
        return map;
    }

    public JSONObject fluentPut(String key, Object value) {
        map.put(key, value);
        return this;
    }

    public JSONObject fluentPutAll(Map<? extends String, ?> m) {
        map.putAll(m);
        return this;
    }

    public JSONObject getJSONObject(String key) {
        Object value = map.get(key);
        if (value == null || value instanceof JSONObject) {
            return (JSONObject) value;
        }
        if (value instanceof String) {
            return JSON.parseObject((String) value);
        }
        // A plain Map value is converted through gson into a new JSONObject, so edits to the
        // result do not reach the stored map; fastjson wraps such a map in a JSONObject directly.
        return (JSONObject) JSON.toJSON(value);
    }

    public JSONArray getJSONArray(String key) {
        Object value = map.get(key);
        if (value == null || value instanceof JSONArray) {
            return (JSONArray) value;
        }
        if (value instanceof String) {
            return JSON.parseArray((String) value);
        }
        // A plain List value is converted through gson into a new JSONArray, so edits to the
        // result do not reach the stored list; fastjson wraps such a list in a JSONArray directly.
        return (JSONArray) JSON.toJSON(value);
    }

    public String getString(String key) {
        Object value = map.get(key);
        return value == null ? null : value.toString();
    }

    public Integer getInteger(String key) {
        Number n = Casts.number(map.get(key));
        return n == null ? null : n.intValue();
    }

    public int getIntValue(String key) {
        Number n = Casts.number(map.get(key));
        return n == null ? 0 : n.intValue();
    }

    public Long getLong(String key) {
        Number n = Casts.number(map.get(key));
        return n == null ? null : n.longValue();
    }

    public long getLongValue(String key) {
        Number n = Casts.number(map.get(key));
        return n == null ? 0L : n.longValue();
    }

    public Double getDouble(String key) {
        Number n = Casts.number(map.get(key));
        return n == null ? null : n.doubleValue();
    }

    public double getDoubleValue(String key) {
        Number n = Casts.number(map.get(key));
        return n == null ? 0d : n.doubleValue();
    }

    public Float getFloat(String key) {
        Number n = Casts.number(map.get(key));
        return n == null ? null : n.floatValue();
    }

    public float getFloatValue(String key) {
        Number n = Casts.number(map.get(key));
        return n == null ? 0f : n.floatValue();
    }

    public BigDecimal getBigDecimal(String key) {
        Number n = Casts.number(map.get(key));
        return n == null ? null : new BigDecimal(n.toString());
    }

    public Boolean getBoolean(String key) {
        return Casts.bool(map.get(key));
    }

    public boolean getBooleanValue(String key) {
        Boolean b = Casts.bool(map.get(key));
        return b != null && b;
    }

    public <T> T getObject(String key, Class<T> clazz) {
        return Casts.convert(map.get(key), clazz);
    }

    public <T> T getObject(String key, Type type) {
        return Casts.convert(map.get(key), type);
    }

    public <T> T getObject(String key, TypeReference<T> type) {
        return Casts.convert(map.get(key), type.getType());
    }

    public <T> T toJavaObject(Class<T> clazz) {
        return Casts.convert(this, clazz);
    }

    public <T> T toJavaObject(Type type) {
        return Casts.convert(this, type);
    }

    // Map
    @Override public int size() { return map.size(); }
    @Override public boolean isEmpty() { return map.isEmpty(); }
    @Override public boolean containsKey(Object key) { return map.containsKey(key); }
    @Override public boolean containsValue(Object value) { return map.containsValue(value); }
    @Override public Object get(Object key) { return map.get(key); }
    @Override public Object put(String key, Object value) { return map.put(key, value); }
    @Override public Object remove(Object key) { return map.remove(key); }
    @Override public void putAll(Map<? extends String, ?> m) { map.putAll(m); }
    @Override public void clear() { map.clear(); }
    @Override public Set<String> keySet() { return map.keySet(); }
    @Override public Collection<Object> values() { return map.values(); }
    @Override public Set<Entry<String, Object>> entrySet() { return map.entrySet(); }
    @Override public boolean equals(Object o) { return o instanceof JSONObject ? map.equals(((JSONObject) o).map) : map.equals(o); }
    @Override public int hashCode() { return map.hashCode(); }

    @Override
    public Object clone() {
        return new JSONObject(new LinkedHashMap<>(map));
    }
}
