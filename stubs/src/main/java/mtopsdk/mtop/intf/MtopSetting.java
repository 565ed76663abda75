// Stand-in for the mtop SDK: settings given before an instance is created.
package mtopsdk.mtop.intf;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public final class MtopSetting {
    static final Map<String, String> APP_VERSIONS = new ConcurrentHashMap<>();
    static final Map<String, int[]> APP_KEY_INDEXES = new ConcurrentHashMap<>();
    private static volatile IWVRequestInterceptor wvRequestInterceptor;

    private MtopSetting() {
    }

    public static void setAppVersion(String instanceId, String appVersion) {
        if (instanceId != null && appVersion != null) {
            APP_VERSIONS.put(instanceId, appVersion);
        }
    }

    public static void setAppKeyIndex(String instanceId, int onlineIndex, int dailyIndex) {
        if (instanceId != null) {
            APP_KEY_INDEXES.put(instanceId, new int[]{onlineIndex, dailyIndex});
        }
    }

    public static void registerWVRequestInterceptor(IWVRequestInterceptor interceptor) {
        wvRequestInterceptor = interceptor;
    }

    public static IWVRequestInterceptor getWVRequestInterceptor() {
        return wvRequestInterceptor;
    }
}
