/*
 * Crash listener that puts the last recorded activity name under the "_controller" key of the
 * returned map, or "noActivity" when that name is null or "-".
 */
package com.alibaba.motu.watch.activityCallback;

import com.alibaba.motu.crashreporter.IUTCrashCaughtListener;

import java.util.HashMap;
import java.util.Map;

/**
 * crash 回调中，加上页面名称（最新的页面）
 *
 *
 */
public class ActivityNameCallBack implements IUTCrashCaughtListener {
    public final String ACTIVITY_NAME = "_controller";

    @Override
    public Map<String, Object> onCrashCaught(Thread thread, Throwable throwable) {
        // The name comes from the crashreportadapterLoader ActivityNameManager, not the watch
        // package one that ApplicationIdleMonitor fills.
        String activityname = com.alibaba.motu.crashreportadapterLoader.activityMonitor.ActivityNameManager.getInstance().getLastActivity();
        Map<String, Object> map = new HashMap<String, Object>();
        try{
            if(activityname != null && !activityname.equals("-")){
                map.put(ACTIVITY_NAME, activityname);
            }else{
                map.put(ACTIVITY_NAME, "noActivity");
            }
        }catch (Exception e){
            e.printStackTrace();
        }
        return map;
    }
}
