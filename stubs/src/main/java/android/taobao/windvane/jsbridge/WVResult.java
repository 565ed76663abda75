// Stand-in for the WindVane SDK: result of a JS-bridge call, serialised to JSON for the page.
package android.taobao.windvane.jsbridge;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.Collection;
import java.util.Map;

public class WVResult {
    public static final String SUCCESS = "HY_SUCCESS";
    public static final String FAIL = "HY_FAILED";
    public static final String RET_PARAM_ERR = "HY_PARAM_ERR";
    public static final String NO_METHOD = "HY_NO_HANDLER";
    public static final String NO_PERMISSION = "HY_NO_PERMISSION";
    public static final String CLOSED = "HY_CLOSED";

    private String ret;
    private JSONObject data = new JSONObject();

    public WVResult() {
        this(null);
    }

    public WVResult(String ret) {
        this.ret = ret;
    }

    public void setResult(String ret) {
        this.ret = ret;
    }

    public String getResult() {
        return ret;
    }

    public void setSuccess() {
        ret = SUCCESS;
    }

    public void addData(String key, Object value) {
        try {
            data.put(key, toJsonValue(value));
        } catch (Exception ignored) {
        }
    }

    /** Replaces the data with the fields of the given object (a JSON object or a map). */
    public void setData(Object value) {
        Object json = toJsonValue(value);
        if (json instanceof JSONObject) {
            data = (JSONObject) json;
        } else if (value != null) {
            addData("data", value);
        }
    }

    public JSONObject getData() {
        return data;
    }

    public String toJsonString() {
        try {
            JSONObject out = new JSONObject(data.toString());
            if (ret != null) {
                out.put("ret", ret);
            }
            return out.toString();
        } catch (Exception e) {
            return "{}";
        }
    }

    @Override
    public String toString() {
        return toJsonString();
    }

    static Object toJsonValue(Object value) {
        if (value == null) {
            return JSONObject.NULL;
        }
        if (value instanceof JSONObject || value instanceof JSONArray || value instanceof String
                || value instanceof Number || value instanceof Boolean) {
            return value;
        }
        if (value instanceof Map) {
            JSONObject obj = new JSONObject();
            for (Map.Entry<?, ?> e : ((Map<?, ?>) value).entrySet()) {
                try {
                    obj.put(String.valueOf(e.getKey()), toJsonValue(e.getValue()));
                } catch (Exception ignored) {
                }
            }
            return obj;
        }
        if (value instanceof Collection) {
            JSONArray arr = new JSONArray();
            for (Object o : (Collection<?>) value) {
                arr.put(toJsonValue(o));
            }
            return arr;
        }
        String s = value.toString();
        try {
            if (s.startsWith("{")) {
                return new JSONObject(s);
            }
            if (s.startsWith("[")) {
                return new JSONArray(s);
            }
        } catch (Exception ignored) {
        }
        return s;
    }
}
