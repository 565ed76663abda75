package com.tmall.campus.route;

import android.app.Application;
import android.content.Intent;
import com.tmall.campus.home.HomeTestSupport;

import com.tmall.campus.nfc.NfcReadWaterCardCodeActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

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
        Router.INSTANCE.navigation(app, "  ", new Pair<>("from", "test"));
        assertNull(shadowOf(app).getNextStartedActivity());

        assertEquals("/main/page?x=1&tab=community", Router.INSTANCE.handleCommunityPageRoute("/community/page?x=1"));
        assertEquals("/user/profile?uid=42", Router.INSTANCE.handleProfilePostRoute("/profile/post?homepageHavanaId=42"));
    }
}
