/*
 * Runs the Weex framework and Unicorn startup sequences for an Application in two phases: all
 * setup/config calls run before any init call. initUIKit is left empty.
 */
package com.tmall.campus.and.weex2;

import android.annotation.SuppressLint;
import android.app.Application;

import androidx.annotation.Keep;

import com.taobao.android.weex.WeexEngineInit;
import com.taobao.android.weex_ability.WeexAbilityInit;
import com.tmall.campus.weex2.SelfWeexAbilityInit;
import com.tmall.campus.weex2.SelfWeexPluginInit;

import java.io.Serializable;

@SuppressLint("RestrictedApi")
@Keep
public class AppWeexEngineAutoInit implements Serializable {

    /**
     * init for Weex Framework
     * 请勿在这里做除了WeexFramework以外的初始化
     */
    public static void initFramework(Application application){
        // The three setup calls must stay ahead of the init calls below, so that every
        // configuration is applied before the engine, abilities and plugins initialize.
        WeexAbilityInit.setupWeexFrameworkConfig(application);
        SelfWeexAbilityInit.setupWeexFrameworkConfig(application);
        SelfWeexPluginInit.setupWeexFrameworkConfig(application);
        WeexEngineInit.initWeexFramework(application);
        WeexAbilityInit.initWeexFramework(application);
        SelfWeexPluginInit.initWeexFramework(application);
    }

    /**
     * init for Weex UIKit
     */
    public static void initUIKit(Application application){

    }

    /**
     * init for Unicorn
     */
    public static void initUnicorn(Application application){
        // Same config-then-init order for Unicorn, but SelfWeexAbilityInit takes no part here.
        WeexAbilityInit.setupUnicornConfig(application);
        SelfWeexPluginInit.setupUnicornConfig(application);
        WeexEngineInit.initUnicorn(application);
        WeexAbilityInit.initUnicorn(application);
        SelfWeexPluginInit.initUnicorn(application);
    }
}
