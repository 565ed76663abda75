// Stand-in for the Mega ability framework: timing marks of one call.
package com.alibaba.ability.env;

import java.util.LinkedHashMap;
import java.util.Map;

public class PerfTracer {
    private final Map<String, Long> marks = new LinkedHashMap<>();

    public synchronized void mark(String name) {
        marks.put(name, System.currentTimeMillis());
    }

    public synchronized Map<String, Long> getMarks() {
        return new LinkedHashMap<>(marks);
    }
}
