// Stand-in for the TLog SDK's set-up: keeps the settings (logs go to logcat through TLog).
package com.taobao.tao.log;

import android.app.Application;
import android.content.Context;

public class TLogInitializer {
    private static final TLogInitializer INSTANCE = new TLogInitializer();
    private volatile boolean inited;
    private Context context;
    private LogLevel level = LogLevel.E;
    private String namePrefix;
    private String packageName;
    private String appKey;
    private String appVersion;
    private String appId;
    private String utdid;
    private Application application;

    public static TLogInitializer getInstance() {
        return INSTANCE;
    }

    public TLogInitializer builder(Context context, LogLevel level, String namePrefix, String packageName, String appKey, String appVersion) {
        this.context = context;
        this.level = level;
        this.namePrefix = namePrefix;
        this.packageName = packageName;
        this.appKey = appKey;
        this.appVersion = appVersion;
        return this;
    }

    public TLogInitializer setApplication(Application application) { this.application = application; return this; }
    public TLogInitializer setSecurityKey(String key) { return this; }
    public TLogInitializer setUtdid(String utdid) { this.utdid = utdid; return this; }
    public TLogInitializer setTLogStatistics(Object statistics) { return this; }
    public TLogInitializer setRealTimeMessageSender(Object sender) { return this; }
    public TLogInitializer setLogUploader(Object uploader) { return this; }
    public TLogInitializer setAppId(String appId) { this.appId = appId; return this; }
    public TLogInitializer setMessageSender(Object sender) { return this; }

    /**
     * Here init only sets the flag and starts no log writer, so logging works the same before and
     * after it.
     */
    public void init() {
        inited = true;
    }

    public boolean isInited() {
        return inited;
    }

    public LogLevel getLogLevel() {
        return level;
    }
}
