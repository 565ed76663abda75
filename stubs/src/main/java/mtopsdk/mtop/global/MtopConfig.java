// Stand-in for the mtop SDK: the settings of one Mtop instance.
package mtopsdk.mtop.global;

import android.content.Context;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import mtopsdk.framework.manager.FilterManager;
import mtopsdk.mtop.domain.EnvModeEnum;

public class MtopConfig {
    public final String instanceId;
    public Context context;
    public String ttid;
    public String appVersion;
    public int onlineAppKeyIndex;
    public int dailyAppkeyIndex;
    public EnvModeEnum envMode = EnvModeEnum.ONLINE;
    public FilterManager filterManager;
    public final Map<String, String> mtopGlobalHeaders = new ConcurrentHashMap<>();
    public final Map<String, String> mtopGlobalQuerys = new ConcurrentHashMap<>();

    public MtopConfig(String instanceId) {
        this.instanceId = instanceId;
    }
}
