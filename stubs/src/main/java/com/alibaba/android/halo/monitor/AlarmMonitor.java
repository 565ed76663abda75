// Stand-in for the Alibaba trade monitor: records page appear/disappear for its module and, in debug
// mode, writes them to the log. Nothing is sent anywhere (no remote commit here).
package com.alibaba.android.halo.monitor;

import android.util.Log;

import com.alibaba.android.halo.monitor.bean.ModuleInfo;

public class AlarmMonitor {
    private static final String TAG = "AlarmMonitor";
    private boolean debug;
    private boolean commitToRemote;
    private ModuleInfo moduleInfo;
    private int appearCount;
    private int disappearCount;

    public AlarmMonitor setDebug(boolean debug) {
        this.debug = debug;
        return this;
    }

    public AlarmMonitor setCommitToRemote(boolean commitToRemote) {
        this.commitToRemote = commitToRemote;
        return this;
    }

    public AlarmMonitor setUp(ModuleInfo moduleInfo) {
        this.moduleInfo = moduleInfo;
        return this;
    }

    public ModuleInfo getModuleInfo() {
        return moduleInfo;
    }

    public void commitPageAppear() {
        appearCount++;
        trace("page appear");
    }

    public void commitPageDisAppear() {
        disappearCount++;
        trace("page disappear");
    }

    public int getAppearCount() {
        return appearCount;
    }

    public int getDisappearCount() {
        return disappearCount;
    }

    private void trace(String what) {
        if (debug) {
            Log.d(TAG, (moduleInfo == null ? "?" : moduleInfo.moduleName) + ": " + what);
        }
    }
}
