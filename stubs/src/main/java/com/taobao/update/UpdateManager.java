// Stand-in for the maker's app-update SDK: keeps the settings and tracks screens for the confirm
// UI; it checks no server for updates here (no update service is reachable), so a pending update
// comes only from UpdateLocalDataStore.
package com.taobao.update;

import com.taobao.update.activitymanager.ActivityStackManager;
import com.taobao.update.framework.UpdateRuntime;

public class UpdateManager {
    private static final UpdateManager INSTANCE = new UpdateManager();
    private volatile Config config;

    public static UpdateManager getInstance() {
        return INSTANCE;
    }

    public void init(Config config, boolean registerLifecycle) {
        this.config = config;
        UpdateRuntime.init(config.application);
        ActivityStackManager.getInstance().register(config.application);
    }

    public Config getConfig() {
        return config;
    }
}
