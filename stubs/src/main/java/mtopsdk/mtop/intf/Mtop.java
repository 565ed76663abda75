// Stand-in for the mtop SDK: a named gateway client instance with its settings and filter chain.
package mtopsdk.mtop.intf;

import android.content.Context;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import mtopsdk.mtop.domain.EnvModeEnum;
import mtopsdk.mtop.domain.MtopRequest;
import mtopsdk.mtop.global.MtopConfig;
import mtopsdk.mtop.global.init.IMtopInitTask;
import mtopsdk.mtop.global.init.InnerMtopInitTask;

public class Mtop {
    public interface Id {
        String INNER = "INNER";
        String OPEN = "OPEN";
        String PRODUCT = "PRODUCT";
    }

    private static final Map<String, Mtop> INSTANCES = new ConcurrentHashMap<>();

    private final String instanceId;
    private final MtopConfig mtopConfig;
    private IMtopInitTask initTask = new InnerMtopInitTask();
    private volatile boolean inited;
    private String sid;
    private String userId;

    private Mtop(String instanceId, MtopConfig config) {
        this.instanceId = instanceId;
        this.mtopConfig = config;
    }

    public static Mtop instance(Context context) {
        return instance(Id.INNER, context, null);
    }

    public static Mtop instance(Context context, String ttid) {
        return instance(Id.INNER, context, ttid);
    }

    public static Mtop instance(String instanceId, Context context) {
        return instance(instanceId, context, null);
    }

    public static Mtop instance(String instanceId, Context context, String ttid) {
        return instance(instanceId, context, ttid, 0);
    }

    /**
     * Unlike the mtop SDK, whose instance() starts initialization in the background, this only
     * creates and registers the instance and ignores type; the init task first runs at
     * checkMtopSDKInit().
     */
    public static Mtop instance(String instanceId, Context context, String ttid, int type) {
        String id = instanceId == null ? Id.INNER : instanceId;
        Mtop mtop = INSTANCES.get(id);
        if (mtop == null) {
            synchronized (Mtop.class) {
                mtop = INSTANCES.get(id);
                if (mtop == null) {
                    MtopConfig config = new MtopConfig(id);
                    config.appVersion = MtopSetting.APP_VERSIONS.get(id);
                    int[] keys = MtopSetting.APP_KEY_INDEXES.get(id);
                    if (keys != null) {
                        config.onlineAppKeyIndex = keys[0];
                        config.dailyAppkeyIndex = keys[1];
                    }
                    mtop = new Mtop(id, config);
                    INSTANCES.put(id, mtop);
                }
            }
        }
        if (context != null && mtop.mtopConfig.context == null) {
            mtop.mtopConfig.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        }
        if (ttid != null) {
            mtop.mtopConfig.ttid = ttid;
        }
        return mtop;
    }

    public static Mtop getInstance(String instanceId) {
        return INSTANCES.get(instanceId == null ? Id.INNER : instanceId);
    }

    public String getInstanceId() {
        return instanceId;
    }

    public MtopConfig getMtopConfig() {
        return mtopConfig;
    }

    /** Runs the init task once, before the first request (so a task swapped in after instance() counts). */
    public void checkMtopSDKInit() {
        if (inited) {
            return;
        }
        synchronized (this) {
            if (!inited) {
                initTask.executeCoreTask(mtopConfig);
                initTask.executeExtraTask(mtopConfig);
                inited = true;
            }
        }
    }

    public boolean isInited() {
        return inited;
    }

    public Mtop switchEnvMode(EnvModeEnum envMode) {
        if (envMode != null) {
            mtopConfig.envMode = envMode;
        }
        return this;
    }

    public Mtop registerTtid(String ttid) {
        mtopConfig.ttid = ttid;
        return this;
    }

    public String getTtid() {
        return mtopConfig.ttid;
    }

    public Mtop registerSessionInfo(String sid, String userId) {
        this.sid = sid;
        this.userId = userId;
        return this;
    }

    public Mtop logout() {
        this.sid = null;
        this.userId = null;
        return this;
    }

    public String getSid() {
        return sid;
    }

    public String getUserId() {
        return userId;
    }

    public boolean isMainInstance() {
        return Id.INNER.equals(instanceId);
    }

    public MtopBuilder build(MtopRequest request, String ttid) {
        return new MtopBuilder(this, request, ttid);
    }
}
