// Stand-in for the WindVane SDK: holds the bridge-call preprocessors (auth checks).
package android.taobao.windvane.jsbridge;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class WVJsbridgeService {
    private static final List<WVJSAPIAuthCheck> preprocessors = new CopyOnWriteArrayList<>();

    public static void registerJsbridgePreprocessor(WVJSAPIAuthCheck check) {
        if (check != null && !preprocessors.contains(check)) {
            preprocessors.add(check);
        }
    }

    public static void unregisterPreprocessor(WVJSAPIAuthCheck check) {
        preprocessors.remove(check);
    }

    /** True when every registered check lets the call through. */
    public static boolean check(String url, String obj, String method, String params) {
        for (WVJSAPIAuthCheck c : preprocessors) {
            if (!c.apiAuthCheck(url, obj, method, params)) {
                return false;
            }
        }
        return true;
    }
}
