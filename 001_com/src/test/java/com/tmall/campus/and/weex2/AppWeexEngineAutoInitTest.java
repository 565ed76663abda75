package com.tmall.campus.and.weex2;

import android.app.Application;

import com.taobao.android.weex.WeexEngineInit;
import com.taobao.android.weex.WeexFactory;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/** The Weex engine start hook: the framework starts with the app's bridge module and ad view registered. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class AppWeexEngineAutoInitTest {

    @Test
    public void frameworkStartsWithTheAppsModules() {
        AppWeexEngineAutoInit.initFramework(RuntimeEnvironment.getApplication());
        assertTrue(WeexEngineInit.isInited());
        assertNotNull(WeexFactory.engine().getModule("weexBridge"));
        assertNotNull(WeexFactory.engine().getPlatformView("weexad"));
    }
}
