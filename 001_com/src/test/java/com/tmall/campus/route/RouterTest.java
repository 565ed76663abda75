/*
 * Runs the router's init job before each test. It then checks that a path with a query opens its
 * mapped activity with both the query parameters and the Pair extras, and that a path of blanks
 * starts nothing. It also checks that two older path forms are rewritten to their newer routes,
 * and that the third-service consent fragment shown by an interceptor does not survive its
 * activity being recreated.
 */
package com.tmall.campus.route;

import android.app.Application;
import android.content.Intent;

import androidx.appcompat.app.AppCompatActivity;

import com.tmall.campus.configcenter.ConfigKV;
import com.tmall.campus.home.HomeTestSupport;

import com.tmall.campus.nfc.NfcReadWaterCardCodeActivity;
import com.tmall.campus.user.intercepter.ThirdServiceInterceptor;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

import java.nio.charset.StandardCharsets;
import java.util.Base64;

import kotlin.Pair;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

/** The router: the launch job, a path opening its screen through the interceptors, and the path rewrites. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class RouterTest {
    private Application app;

    @Before
    public void setUp() {
        app = HomeTestSupport.app();
        new RouterInitJob().run();
    }

    @Test
    public void routeOpensItsScreenWithTheExtras() {
        // Both src=push from the query and from=test from the Pair are expected as string extras
        // on the started intent.
        Router.INSTANCE.navigation(app, "/nfc/readWaterCardCode?src=push", new Pair<>("from", "test"));
        ShadowLooper.idleMainLooper();
        Intent started = shadowOf(app).getNextStartedActivity();
        assertNotNull("no screen was started", started);
        assertEquals(NfcReadWaterCardCodeActivity.class.getName(), started.getComponent().getClassName());
        assertEquals("test", started.getStringExtra("from"));
        assertEquals("push", started.getStringExtra("src"));
    }

    @Test
    public void blankPathOpensNothingAndOldPathsAreRewritten() {
        // A path of spaces only; no activity may start for it.
        Router.INSTANCE.navigation(app, "  ", new Pair<>("from", "test"));
        assertNull(shadowOf(app).getNextStartedActivity());

        // For example, /community/page?x=1 keeps its query and gains tab=community on /main/page,
        // and the homepageHavanaId of /profile/post becomes the uid parameter of /user/profile.
        assertEquals("/main/page?x=1&tab=community", Router.INSTANCE.handleCommunityPageRoute("/community/page?x=1"));
        assertEquals("/user/profile?uid=42", Router.INSTANCE.handleProfilePostRoute("/profile/post?homepageHavanaId=42"));
    }

    @Test
    public void theThirdServiceConsentRestoredWithItsScreenCloses() {
        String info = "{\"title\":\"Service\",\"content\":\"See $key\",\"key\":\"terms\",\"link\":\"https://m.campus.example.com/terms\","
                + "\"agreeText\":\"Agree\",\"deniedText\":\"Deny\",\"agreeOnce\":false}";
        // The consent settings are stored as Base64 of the UTF-8 JSON under third_service_hx,
        // which matches the third_service=hx parameter in the url extra below.
        ConfigKV.INSTANCE.putString("third_service_hx", Base64.getEncoder().encodeToString(info.getBytes(StandardCharsets.UTF_8)));
        ActivityController<AppCompatActivity> page = Robolectric.buildActivity(AppCompatActivity.class);
        // The AppCompat theme is set before setup, because an AppCompatActivity without one fails
        // when it creates its views.
        page.get().setTheme(androidx.appcompat.R.style.Theme_AppCompat);
        AppCompatActivity screen = page.setup().get();
        Router.INSTANCE.navigation(screen, "/nfc/readWaterCardCode", new Pair<>("url", "https://m.campus.example.com/s?third_service=hx"));
        // Waits until the interceptor's fragment is attached under its tag, so the recreate below
        // happens while the consent is showing.
        HomeTestSupport.idleUntil(() -> screen.getSupportFragmentManager().findFragmentByTag(ThirdServiceInterceptor.TAG) != null);

        page.recreate();  // a rotation while the consent shows
        ShadowLooper.idleMainLooper();
        assertNull(page.get().getSupportFragmentManager().findFragmentByTag(ThirdServiceInterceptor.TAG));
        // After the recreate, neither the consent fragment nor a started activity is left.
        assertNull(shadowOf(app).getNextStartedActivity());
    }
}
