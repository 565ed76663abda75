// Stand-in for the Mega ability framework: the final answer of a call.
package com.alibaba.ability.result;

import java.util.Map;

public class FinishResult extends ExecuteResult {
    public FinishResult() {
        this(null, "result");
    }

    public FinishResult(Map<String, Object> data) {
        this(data, "result");
    }

    public FinishResult(Map<String, Object> data, String type) {
        super(SUCCESS, data, type);
    }
}
