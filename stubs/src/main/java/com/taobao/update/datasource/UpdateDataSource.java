// Stand-in for the maker's app-update SDK: the update check. No update server is reachable here, so
// the check looks at the pending update stored in UpdateLocalDataStore (its "main" entry) and, if
// there is one, asks the app's confirm UI (Config.uiConfirmClass).
package com.taobao.update.datasource;

import android.app.Application;
import android.util.Log;

import com.alibaba.fastjson.JSONObject;
import com.taobao.update.Config;
import com.taobao.update.UpdateManager;
import com.taobao.update.adapter.UIConfirm;
import com.taobao.update.adapter.UserAction;
import com.taobao.update.datasource.local.UpdateLocalDataStore;
import com.taobao.update.framework.UpdateRuntime;

public class UpdateDataSource {
    private static final String TAG = "UpdateDataSource";
    private static final UpdateDataSource INSTANCE = new UpdateDataSource();

    public static UpdateDataSource getInstance() {
        return INSTANCE;
    }

    /** Runs an update check; background = silent check, notify = from a push. */
    public void startUpdate(boolean background, boolean notify) {
        Application app = UpdateRuntime.getContext();
        if (app == null) {
            Log.w(TAG, "update SDK not initialised");
            return;
        }
        UpdateLocalDataStore.Entry main = UpdateLocalDataStore.getInstance(app).getCacheData().getUpdateList().get("main");
        final JSONObject value = main == null ? null : main.getValue();
        if (value == null) {
            Log.i(TAG, "no pending update");
            return;
        }
        Config config = UpdateManager.getInstance().getConfig();
        if (config == null || config.uiConfirmClass == null) {
            return;
        }
        try {
            UIConfirm confirm = (UIConfirm) config.uiConfirmClass.getDeclaredConstructor().newInstance();
            String info = value.getString("info");
            confirm.alertForConfirm(info == null ? "" : info, new UserAction() {
                @Override public String getConfirmText() { return "OK"; }
                @Override public String getCancelText() { return "Cancel"; }
                @Override public String getTitleText() { return value.getString("version"); }
                @Override public void onConfirm() { Log.i(TAG, "update confirmed: " + value.getString("url")); }
                @Override public void onCancel() { Log.i(TAG, "update cancelled"); }
            });
        } catch (Exception e) {
            Log.w(TAG, "confirm UI failed", e);
        }
    }
}
