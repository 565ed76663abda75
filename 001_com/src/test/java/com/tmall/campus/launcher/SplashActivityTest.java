/*
 * Checks that a cold SplashActivity, with routes registered and no active network, starts
 * MainActivity and finishes itself.
 */
package com.tmall.campus.launcher;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;

import com.tmall.campus.and.main.MainActivity;
import com.tmall.campus.home.HomeTestSupport;
import com.tmall.campus.route.RouterInitJob;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The cold splash hands on to the main page (/main/page); offline it skips the ads and goes at once. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class SplashActivityTest {

    @Test
    public void offlineSplashOpensTheMainPage() {
        Application app = HomeTestSupport.app();
        // Registers the routes the splash navigates with, before the activity is built.
        new RouterInitJob().run();
        ConnectivityManager connectivity = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Together these make the device look offline: there is no active network info and the
        // default network is not active.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        shadowOf(connectivity).setDefaultNetworkActive(false);

        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // Runs the main-thread tasks that are due, so the hand-off posted by the splash can fire
        // before the intent is read.
        ShadowLooper.idleMainLooper();

        Intent next = shadowOf(splash).getNextStartedActivity();
        // The next intent may have been started through the splash or through the application
        // context, so both are checked. If neither has one, next stays null and the assertion
        // below throws a NullPointerException.
        if (next == null) {
            next = shadowOf(app).getNextStartedActivity();
        }
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(splash.isFinishing());
    }
}
