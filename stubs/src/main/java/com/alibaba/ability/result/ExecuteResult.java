// Stand-in for the Mega ability framework: an answer of an ability call: status, data and the event type.
package com.alibaba.ability.result;

import java.util.Map;

public class ExecuteResult {
    public static final int SUCCESS = 0;
    public static final int ONGOING = 1;
    public static final int ERROR = 2;

    protected int statusCode;
    protected Map<String, Object> data;
    protected String type;

    public ExecuteResult() {
    }

    public ExecuteResult(int statusCode, Map<String, Object> data, String type) {
        this.statusCode = statusCode;
        this.data = data;
        this.type = type;
    }

    public int getStatusCode() {
        return statusCode;
    }

    public Map<String, Object> getData() {
        return data;
    }

    public String getType() {
        return type;
    }

    @Override
    public String toString() {
        return getClass().getSimpleName() + "{status=" + statusCode + ", type=" + type + ", data=" + data + "}";
    }
}
