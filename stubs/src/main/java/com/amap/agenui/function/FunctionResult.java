// Stand-in for the AGenUI SDK: a function's outcome.
package com.amap.agenui.function;

public class FunctionResult {
    private final boolean success;
    private final Object data;
    private final String error;

    private FunctionResult(boolean success, Object data, String error) {
        this.success = success;
        this.data = data;
        this.error = error;
    }

    public static FunctionResult createSuccess(Object data) {
        return new FunctionResult(true, data, null);
    }

    public static FunctionResult createError(String error) {
        return new FunctionResult(false, null, error);
    }

    public boolean isSuccess() {
        return success;
    }

    public Object getData() {
        return data;
    }

    public String getError() {
        return error;
    }
}
