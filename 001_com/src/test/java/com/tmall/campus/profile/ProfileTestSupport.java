package com.tmall.campus.profile;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import com.tmall.campus.home.HomeTestSupport;
import com.tmall.campus.route.Router;

import org.robolectric.RuntimeEnvironment;

import java.io.File;

import kotlin.Pair;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

/** Start-up jobs and waits shared by the profile tests (the shared ones: HomeTestSupport). */
public final class ProfileTestSupport extends HomeTestSupport {
    private ProfileTestSupport() {
    }

    /** The shipped backend answers in a fresh folder (its requests.log is this test's), then the start jobs. */
    public static Application start(File gateway) throws Exception {
        answers(gateway);
        if (Boolean.getBoolean("profile.tests.log")) {
            org.robolectric.shadows.ShadowLog.stream = System.out;
        }
        // the sign-in service keeps its session object across tests: each test starts signed out
        org.robolectric.util.ReflectionHelpers.setStaticField(com.taobao.login4android.session.SessionManager.class, "instance", null);
        return start();
    }

    /** Opens a route the way the app does and builds the screen it starts. */
    public static <T extends Activity> T open(String route) throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Router.INSTANCE.navigation(app, route, new Pair[0]);
        shadowOf(Looper.getMainLooper()).idle();
        Intent started = shadowOf(app).getNextStartedActivity();
        assertNotNull("nothing started for " + route, started);
        return show(started);
    }
}
