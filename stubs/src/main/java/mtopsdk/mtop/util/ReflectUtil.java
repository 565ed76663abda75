// Stand-in for the mtop SDK: turns request parameters into the JSON data string.
package mtopsdk.mtop.util;

import org.json.JSONObject;

import java.util.Map;

public class ReflectUtil {
    public static String convertMapToDataStr(Map<String, String> map) {
        JSONObject object = new JSONObject();
        if (map != null) {
            for (Map.Entry<String, String> entry : map.entrySet()) {
                try {
                    object.put(entry.getKey(), entry.getValue());
                } catch (Exception ignored) {
                    // a null key cannot be sent
                }
            }
        }
        return object.toString();
    }
}
