// Stand-in for the Umbrella business-monitor SDK: the user data of a logged event (a copy of the map).
package com.alibaba.android.umbrella.link.export;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public class UMUserData {
    private final Map<String, Object> data;

    private UMUserData(Map<String, Object> data) {
        this.data = data;
    }

    public static UMUserData fromMap(Map<String, Object> map) {
        return new UMUserData(map == null ? new HashMap<>() : new HashMap<>(map));
    }

    public Map<String, Object> getData() {
        return Collections.unmodifiableMap(data);
    }
}
