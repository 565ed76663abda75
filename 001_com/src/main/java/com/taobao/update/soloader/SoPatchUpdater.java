/*
 * Registered under the name "sopatch", it forwards each update result to TBSoPatchLauncher as JSON
 * text, ignoring the success flag and error string. One shared instance lives in a nested holder
 * class, created when instance() is first called.
 */
package com.taobao.update.soloader;

import android.app.Application;

import com.alibaba.fastjson.JSONObject;
import com.taobao.android.sopatch.tb.env.TBSoPatchLauncher;
import com.taobao.update.datasource.UpdateListener;
import com.taobao.update.framework.UpdateLifeCycle;

public class SoPatchUpdater extends UpdateLifeCycle implements UpdateListener {

    public String registerName() {
        return "sopatch";
    }

    @Override
    public void patchProcessListener(UpdateListener.PatchListener listener) {

    }

    @Override
    public void onUpdate(final boolean success, final JSONObject patchInfo, final String error) {
        // A null patchInfo throws NullPointerException here.
        TBSoPatchLauncher.notifyFromUpdate(patchInfo.toJSONString());
    }

    public void init(Application mApplication) {

    }

    public static class SoPatchUpdaterHolder {

        public static final SoPatchUpdater INSTANCE = new SoPatchUpdater();
    }

    public static SoPatchUpdater instance() {
        return SoPatchUpdaterHolder.INSTANCE;
    }
}
