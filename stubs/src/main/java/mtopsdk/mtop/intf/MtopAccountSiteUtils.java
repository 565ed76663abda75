// Stand-in for the mtop SDK: which account site an instance signs in with.
package mtopsdk.mtop.intf;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public final class MtopAccountSiteUtils {
    private static final Map<String, String> SITES = new ConcurrentHashMap<>();

    private MtopAccountSiteUtils() {
    }

    public static void bindInstanceId(String instanceId, String accountSite) {
        if (instanceId != null && accountSite != null) {
            SITES.put(instanceId, accountSite);
        }
    }

    public static String getAccountSite(String instanceId) {
        return instanceId == null ? null : SITES.get(instanceId);
    }

    public static String getInstanceId(String accountSite) {
        for (Map.Entry<String, String> e : SITES.entrySet()) {
            if (e.getValue().equals(accountSite)) {
                return e.getKey();
            }
        }
        return null;
    }
}
