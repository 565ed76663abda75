// Stand-in for the Mega ability framework: an answer of the framework itself (e.g. 99: callback released unanswered).
package com.alibaba.ability.result;

public class InternalResult extends ExecuteResult {
    public InternalResult(int statusCode) {
        super(statusCode, null, "internal");
    }
}
