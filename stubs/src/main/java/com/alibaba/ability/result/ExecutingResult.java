// Stand-in for the Mega ability framework: an intermediate answer; more follow.
package com.alibaba.ability.result;

import java.util.Map;

public class ExecutingResult extends ExecuteResult {
    public ExecutingResult(Map<String, Object> data) {
        this(data, "onGoing");
    }

    public ExecutingResult(Map<String, Object> data, String type) {
        super(ONGOING, data, type);
    }
}
