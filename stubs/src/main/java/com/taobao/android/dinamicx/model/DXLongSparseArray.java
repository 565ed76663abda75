// Stand-in for the DinamicX card renderer: a map keyed by long (widget ids).
package com.taobao.android.dinamicx.model;

import java.util.LinkedHashMap;
import java.util.Map;

public class DXLongSparseArray<T> {
    private final Map<Long, T> map;

    public DXLongSparseArray() {
        this(10);
    }

    public DXLongSparseArray(int capacity) {
        map = new LinkedHashMap<>(Math.max(capacity, 1));
    }

    public void put(long key, T value) { map.put(key, value); }
    public T get(long key) { return map.get(key); }
    public int size() { return map.size(); }
    public Map<Long, T> asMap() { return map; }
}
