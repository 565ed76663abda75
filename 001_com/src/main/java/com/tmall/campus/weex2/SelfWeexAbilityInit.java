/*
 * Sets the engine's apmAdapter and exceptionAdapter to null, leaving both unset; the application
 * argument is not read.
 */
package com.tmall.campus.weex2;

import android.annotation.SuppressLint;
import android.app.Application;

import com.taobao.android.weex.WeexEngineConfig;

@SuppressLint({"RestrictedApi"})
public class SelfWeexAbilityInit {
    public static void setupWeexFrameworkConfig(Application application) {
        WeexEngineConfig.apmAdapter = null;
        WeexEngineConfig.exceptionAdapter = null;
    }

}
