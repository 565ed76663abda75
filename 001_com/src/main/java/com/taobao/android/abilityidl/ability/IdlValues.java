// Stand-in for the Mega ability IDL (generated ability wrappers, kept beside the repo's own IDL pieces): the
// conversions the wrappers share: call params to a typed value, typed answers to result data, sync results to execute results.
package com.taobao.android.abilityidl.ability;

import com.alibaba.ability.callback.AbilityCallback;
import com.alibaba.ability.result.ErrorResult;
import com.alibaba.ability.result.ExecuteResult;
import com.alibaba.ability.result.FinishResult;
import com.alibaba.ability.result.Result;
import com.alibaba.fastjson.JSON;

import java.util.HashMap;
import java.util.Map;

final class IdlValues {
    private IdlValues() {
    }

    /** The call's params as the typed value the ability takes (fields by name). */
    static <T> T params(Map<String, Object> params, Class<T> type) {
        T value = JSON.parseObject(JSON.toJSONString(params == null ? new HashMap<String, Object>() : params), type);
        if (value == null) {
            try {
                value = type.getDeclaredConstructor().newInstance();
            } catch (Exception e) {
                throw new IllegalArgumentException(e);
            }
        }
        return value;
    }

    /** A typed answer as result data: its fields, or {"result": value} for a plain value. */
    @SuppressWarnings("unchecked")
    static Map<String, Object> data(Object value) {
        if (value == null) {
            return null;
        }
        if (value instanceof String || value instanceof Number || value instanceof Boolean) {
            Map<String, Object> data = new HashMap<>();
            data.put("result", value);
            return data;
        }
        Object json = JSON.toJSON(value);
        return json instanceof Map ? (Map<String, Object>) json : null;
    }

    static ExecuteResult result(Result<?, ErrorResult> result) {
        if (result == null) {
            return null;
        }
        if (result.getError() != null) {
            return result.getError();
        }
        return new FinishResult(data(result.getData()));
    }

    static void finish(AbilityCallback callback, Object value, String type) {
        callback.finishCallback(new FinishResult(data(value), type));
    }
}
