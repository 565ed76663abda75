/*
 * Opens the first Weex page through the /weex/open route and waits for WeexActivity to publish its
 * instance. It then checks that the Weex engine is initialised, with the weexBridge module and the
 * weexad platform view registered. Finally it calls the bridge's open method from the page with a
 * profile settings URI and expects a success answer and a started SettingsActivity.
 */
package com.tmall.campus.and.weex2;

import android.app.Application;
import android.content.Intent;

import com.alibaba.fastjson.JSONObject;
import com.taobao.android.weex.WeexCallback;
import com.taobao.android.weex.WeexEngineInit;
import com.taobao.android.weex.WeexFactory;
import com.taobao.android.weex.WeexInstanceImpl;
import com.taobao.android.weex.WeexValue;
import com.tmall.campus.weex2.WeexActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.concurrent.atomic.AtomicReference;

import kotlin.Pair;

import static com.tmall.campus.home.HomeTestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The Weex engine start hook: the Weex SDK starts its engine through the app's auto-init class (named in the manifest)
 * before the first /weex/open page, with the app's bridge module and ad view registered; the page's bridge call is answered.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class AppWeexEngineAutoInitTest {

    @Test
    public void firstWeexPageStartsTheEngineAndItsBridgeAnswers() throws Exception {
        Application app = start();
        // The url pair becomes a parameter of the /weex/open route intent.
        Intent intent = open("/weex/open", new Pair<>("url", "https://pages.example.invalid/weex/home.js"));
        Robolectric.buildActivity(WeexActivity.class, intent).setup().get();
        // The instance reference is set once the page has created its Weex instance, so the engine
        // checks wait for it.
        waitFor(() -> WeexActivity.Companion.getWeexInstanceRef() != null);

        assertTrue(WeexEngineInit.isInited());
        assertNotNull(WeexFactory.engine().getModule("weexBridge"));
        assertNotNull(WeexFactory.engine().getPlatformView("weexad"));
        WeexInstanceImpl page = (WeexInstanceImpl) WeexActivity.Companion.getWeexInstanceRef().get();
        AtomicReference<Object> answer = new AtomicReference<>();
        page.callModule("weexBridge", "open", WeexValue.of("{\"uri\":\"tmallcampus://profile/settings\"}"),
                WeexValue.of((WeexCallback) answer::set));
        waitFor(() -> answer.get() != null);
        assertEquals("success", ((JSONObject) answer.get()).getString("result"));
        Intent next = shadowOf(app).getNextStartedActivity();
        // The settings URI resolves to the profile settings screen, started from the application.
        assertEquals("com.tmall.campus.profile.ui.SettingsActivity", next.getComponent().getClassName());
    }
}
