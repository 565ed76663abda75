// Stand-in for the Mega ability framework: a failed call with its code and message.
package com.alibaba.ability.result;

import java.util.HashMap;
import java.util.Map;

public class ErrorResult extends ExecuteResult {
    public static class StandardError {
        public static ErrorResult paramsInvalid(String msg) {
            return new ErrorResult("400", msg == null ? "params invalid" : msg);
        }

        public static ErrorResult apiNotFound(String msg) {
            return new ErrorResult("404", msg == null ? "api not found" : msg);
        }
    }

    private final String code;
    private final String msg;

    public ErrorResult(String code, String msg) {
        this(code, msg, null);
    }

    public ErrorResult(String code, String msg, Map<String, Object> data) {
        super(ERROR, data, "error");
        this.code = code;
        this.msg = msg;
        Map<String, Object> d = data == null ? new HashMap<String, Object>() : data;
        d.put("code", code);
        d.put("msg", msg);
        this.data = d;
    }

    public String getCode() {
        return code;
    }

    public String getMsg() {
        return msg;
    }
}
