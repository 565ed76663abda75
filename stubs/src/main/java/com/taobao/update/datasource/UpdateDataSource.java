// Stand-in for the maker's app-update SDK: the update check. No update server is reachable here, so
// the check looks at the pending update stored in UpdateLocalDataStore (its "main" entry) and, if
// there is one, asks the app's confirm UI (Config.uiConfirmClass) to download it; once the package
// (its "url") is downloaded it asks to install it. As the SDK does, the confirm texts are the app's
// own strings "download_now" and "install_now".
package com.taobao.update.datasource;

import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.alibaba.fastjson.JSONObject;
import com.taobao.update.Config;
import com.taobao.update.UpdateManager;
import com.taobao.update.adapter.UIConfirm;
import com.taobao.update.adapter.UserAction;
import com.taobao.update.datasource.local.UpdateLocalDataStore;
import com.taobao.update.framework.UpdateRuntime;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;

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
        String info = value.getString("info");
        confirm(info == null ? "" : info, new Action(app, "download_now", value) {
            @Override public void onConfirm() {
                new Thread(() -> download(app, value), "update-download").start();
            }
        });
    }

    private void download(Application app, JSONObject value) {
        File apk = new File(app.getCacheDir(), "update/" + value.getString("version") + ".apk");
        try {
            apk.getParentFile().mkdirs();
            try (InputStream in = new URL(value.getString("url")).openStream(); OutputStream out = new FileOutputStream(apk)) {
                byte[] buf = new byte[8192];
                for (int n; (n = in.read(buf)) > 0; ) {
                    out.write(buf, 0, n);
                }
            }
        } catch (Exception e) {
            Log.w(TAG, "update download failed: " + value.getString("url"), e);
            return;
        }
        new Handler(Looper.getMainLooper()).post(() -> confirm(text(app, "install_tips"), new Action(app, "install_now", value) {
            @Override public void onConfirm() {
                Intent install = new Intent(Intent.ACTION_VIEW)
                        .setDataAndType(Uri.fromFile(apk), "application/vnd.android.package-archive")
                        .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_GRANT_READ_URI_PERMISSION);
                try {
                    app.startActivity(install);
                } catch (RuntimeException e) {
                    Log.w(TAG, "install failed", e);
                }
            }
        }));
    }

    private void confirm(String message, UserAction action) {
        Config config = UpdateManager.getInstance().getConfig();
        if (config == null || config.uiConfirmClass == null) {
            return;
        }
        try {
            UIConfirm confirm = (UIConfirm) config.uiConfirmClass.getDeclaredConstructor().newInstance();
            confirm.alertForConfirm(message, action);
        } catch (Exception e) {
            Log.w(TAG, "confirm UI failed", e);
        }
    }

    /** The app's string of that name (the name itself if the app has none). */
    private static String text(Application app, String name) {
        int id = app.getResources().getIdentifier(name, "string", app.getPackageName());
        return id == 0 ? name : app.getString(id);
    }

    /** A choice offered to the user; the confirm text is the app's string of that name. */
    private abstract static class Action implements UserAction {
        private final Application app;
        private final String confirmName;
        private final JSONObject value;

        Action(Application app, String confirmName, JSONObject value) {
            this.app = app;
            this.confirmName = confirmName;
            this.value = value;
        }

        @Override public String getConfirmText() {
            return text(app, confirmName);
        }

        @Override public String getCancelText() {
            return text(app, "cancel");
        }

        @Override public String getTitleText() {
            return value.getString("version");
        }

        @Override public void onCancel() {
            Log.i(TAG, "update cancelled");
        }
    }
}
