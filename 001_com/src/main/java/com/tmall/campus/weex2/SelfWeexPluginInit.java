/*
 * Static hooks that wire this app into the Weex engine: a navigation adapter class, a bridge
 * module and an ad platform view under string names, plus the Unicorn native layer and an image
 * provider. They change engine-wide static settings and singletons rather than per-instance state.
 */
package com.tmall.campus.weex2;

import android.annotation.SuppressLint;
import android.app.Application;

import com.alibaba.analytics.utils.Logger;
import com.taobao.android.weex.WeexEngineConfig;
import com.taobao.android.weex.WeexFactory;
import com.taobao.android.weex_ability.AlicdnImageProvider;
import com.tmall.campus.weex2.module.WeexBridgeModule;
import com.tmall.campus.weex2.platformview.WeexAdPlatformView;

import io.unicorn.adapter.UnicornAdapterJNI;
import io.unicorn.plugin.image.ExternalAdapterImage;

@SuppressLint({"RestrictedApi"})
public class SelfWeexPluginInit {
    public SelfWeexPluginInit() {
    }

    public static void setupWeexFrameworkConfig(Application application) {
        WeexEngineConfig.navAdapter = NavAdapter.class;
    }

    public static void initWeexFramework(Application application) {
        // These string keys are the names under which the engine exposes the module and the
        // platform view.
        WeexFactory.engine().registerModule("weexBridge", WeexBridgeModule.class);
        WeexFactory.engine().registerPlatformView("weexad", WeexAdPlatformView.class);
    }

    public static void initUnicorn(Application application) {
        // The native layer is initialised only once, and a later call logs instead of loading it
        // again.
        if (!UnicornAdapterJNI.instance().libraryLoaded()) {
            UnicornAdapterJNI.instance().init2(application);
        } else {
            Logger.e("[Weex]", "AppWeexEngineAutoInit.initUnicornEngine already loaded so");
        }

        // An image provider installed earlier is kept, not replaced.
        if (ExternalAdapterImage.instance().getProvider() == null) {
            ExternalAdapterImage.instance().installProvider(new AlicdnImageProvider());
        }
    }

    public static void setupUnicornConfig(Application application) {
    }
}
