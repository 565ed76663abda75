/*
 * Ties the Honor parser to the push click screen. The parser is registered on
 * BaseNotifyClickActivity, then NotificationDispatchActivity is created with an "extras" JSON
 * string, as if a notification were tapped. The test expects the JSON's URL to be stored in
 * PushManager, the splash screen to be started, and the click screen to finish.
 */
package com.taobao.agoo;

import android.app.Application;
import android.content.Intent;
import com.tmall.campus.home.HomeTestSupport;

import com.tmall.campus.push.NotificationDispatchActivity;
import com.tmall.campus.push.PushManager;
import com.tmall.campus.utils.ActivityStack;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The Honor channel's parser joined to the push SDK's click screen: a tapped notification opens the app on its URL. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class HonorNotifyClickTest {

    @Test
    public void honorExtrasBecomeTheMessageTheClickScreenRoutes() {
        Application app = HomeTestSupport.app();
        // Set up before the screen is created, as the app's start would.
        ActivityStack.INSTANCE.init(app);
        com.didi.drouter.api.DRouter.init(app);
        BaseNotifyClickActivity.addNotifyListener(new DefaultHonorMsgParseImpl());

        Intent tap = new Intent(app, NotificationDispatchActivity.class)
                .putExtra("extras", "{\"url\":\"tmallcampus://web/open?url=https%3A%2F%2Fm.example.com\",\"title\":\"Hi\"}");
        NotificationDispatchActivity screen = Robolectric.buildActivity(NotificationDispatchActivity.class, tap).create().get();
        // Lets anything the screen posted during create run before the checks.
        ShadowLooper.idleMainLooper();

        // The URL is kept still encoded, exactly as it appears in the extras.
        assertEquals("tmallcampus://web/open?url=https%3A%2F%2Fm.example.com", PushManager.INSTANCE.getNotificationUrl());
        Intent next = shadowOf(app).getNextStartedActivity();
        assertNotNull("the app was not opened", next);
        // The app opens on its splash screen rather than on the URL's target; the URL is held in
        // PushManager.
        assertEquals("com.tmall.campus.launcher.SplashActivity", next.getComponent().getClassName());
        assertTrue(screen.isFinishing());
    }
}
