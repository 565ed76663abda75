/*
 * Checks the login interceptor on the assistant chat route while signed out. Navigating through
 * Router should start the login screen instead of the chat screen. A route started directly with
 * DRouter should report the reason interrupted once the login is cancelled. signedOut runs the
 * router job and then the user job, drains the looper, and logs out last.
 */
package com.tmall.campus.route;

import android.app.Application;
import android.content.Intent;

import com.didi.drouter.api.DRouter;
import com.taobao.login4android.Login;
import com.tmall.campus.assistant.chat.AIChatActivity;
import com.tmall.campus.home.HomeTestSupport;
import com.tmall.campus.user.UserInitJob;
import com.tmall.campus.user.ui.CUserLoginActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.robolectric.Shadows.shadowOf;

/** A route whose screen carries the login interceptor opens the login screen, not the screen, while signed out. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class LoginRouteTest {

    /** The app with the router and the user set up, signed out. */
    private static Application signedOut() {
        Application app = HomeTestSupport.app();
        new RouterInitJob().run();
        new UserInitJob().run();
        ShadowLooper.idleMainLooper();
        // Logs out only after the jobs' posted work has run, so each test starts signed out.
        Login.logout();
        return app;
    }

    @Test
    public void signedOutRouteWithLoginInterceptorOpensTheLoginScreen() {
        Application app = signedOut();
        // Guards the premise: if a session were still valid, the interceptor would have nothing to
        // do.
        assertFalse(Login.checkSessionValid());

        Router.INSTANCE.navigation(app, "/aiassistant/chat");
        ShadowLooper.idleMainLooper();

        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals(CUserLoginActivity.class.getName(), started.getComponent().getClassName());
        // There may be no second started activity. The null check lets the assertion pass in that
        // case, and it fails only if the chat screen started as well.
        Intent more = shadowOf(app).getNextStartedActivity();
        assertNotEquals(AIChatActivity.class.getName(), more == null ? null : more.getComponent().getClassName());
    }

    @Test
    public void cancelledLoginInterruptsTheRoute() {
        Application app = signedOut();
        // A one-element array so that the lambda can write to it. It stays none if the callback
        // never fires.
        String[] reason = {"none"};

        DRouter.build("/aiassistant/chat").start(app, result -> reason[0] = result.getReason());
        ShadowLooper.idleMainLooper();
        // Cancels the login screen the interceptor opened, after its start has been drained.
        Login.cancel();
        ShadowLooper.idleMainLooper();

        assertEquals("interrupted", reason[0]);
    }
}
