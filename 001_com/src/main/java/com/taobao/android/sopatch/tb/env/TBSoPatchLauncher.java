/*
 * Gates the stages of a SoPatchLauncher behind the NEED_SO_PATCH switch. initPart1 must run first:
 * it stores the application in Global, loads the switch from the "AdaLace" preferences and then
 * runs the first stage. initPart2 registers the Orange listener before it runs the second stage.
 * notifyFromUpdate passes a file on only while the switch is on.
 */
package com.taobao.android.sopatch.tb.env;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.SystemClock;
import android.text.TextUtils;

import com.taobao.android.sopatch.common.Global;
import com.taobao.android.sopatch.common.Switcher;
import com.taobao.android.sopatch.logger.Logger;

import java.util.HashMap;
import java.util.Map;

public class TBSoPatchLauncher {

    private static final SoPatchLauncher launcher = new SoPatchLauncher();

    /**
     * 读取本地开关，开启时执行第一阶段初始化
     */
    public static void initPart1(Application application, Map<String,Object> extra ) {
        long startTime = SystemClock.uptimeMillis();
        Global.instance().setContext(application);
        Map<String,String> config=new HashMap<>();
        try {
            // If no value has been stored yet, for example on a first install, the switch starts
            // as "true".
            config.put("NEED_SO_PATCH",application.getSharedPreferences("AdaLace",Context.MODE_PRIVATE).getString("NEED_SO_PATCH","true"));
            Logger.e("needSoPatch", config.get("NEED_SO_PATCH"));
            Switcher.update(config);
        }catch (Exception e){
            Logger.printThrowable(e);
        }
        // If the switch was never set because update threw, the default false skips the first
        // stage.
        if ( Switcher.value("NEED_SO_PATCH", false) ) {
            launcher.initPart1(application, extra);
        }
        long endTime = SystemClock.uptimeMillis();
        Logger.e("SoLoader", "init duration", (endTime - startTime));
    }

    /**
     * 注册orange监听，开关开启时执行第二阶段初始化
     */
    public static void initPart2() {
        SoPatchOrangeLauncher launcher = new SoPatchOrangeLauncher();
        launcher.init();
        // The check runs after the listener is registered, so it sees any value the listener has
        // already applied.
        if ( Switcher.value("NEED_SO_PATCH", false) ) {
            TBSoPatchLauncher.launcher.initPart2();
        }
    }

    public static void notifyFromUpdate( String file ){
        // Null and empty file names are dropped here before they reach the launcher.
        if ( Switcher.value("NEED_SO_PATCH", false) && !TextUtils.isEmpty(file)) {
            launcher.notifyFromUpdate(file);
        }
    }

}
