/*
 * Checks that navigating to the recording route opens AudioTransActivity only when RECORD_AUDIO is
 * granted. Unlike the other note tests, it does not extend HomeTestSupport. setUp only calls its
 * app helper and registers the routes. The same host activity makes both navigations.
 * recordingPage drains the host's started-activity queue and then the application's, so anything
 * started during the denied attempt is consumed before the permission is granted.
 */
package com.tmall.campus.ainote.audio;

import android.Manifest;
import android.app.Application;
import android.content.Intent;

import androidx.fragment.app.FragmentActivity;
import com.tmall.campus.home.HomeTestSupport;

import com.tmall.campus.route.Router;
import com.tmall.campus.route.RouterInitJob;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

/** The recording route is gated by the microphone permission: without it the page does not open, with it it does. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class RecordingRouteGateTest {

    @Before
    public void setUp() {
        Application app = HomeTestSupport.app();
        // Registers the routes so that Router can resolve /ainote/recording.
        new RouterInitJob().run();
    }

    @Test
    public void recordingPageOpensOnlyWithTheMicrophonePermission() {
        Application app = RuntimeEnvironment.getApplication();
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        shadowOf(app).denyPermissions(Manifest.permission.RECORD_AUDIO);
        Router.INSTANCE.navigation(host, "/ainote/recording");
        // Runs 50 ms of main-looper tasks so that anything the navigation posted has run before
        // the queues are read.
        ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS);
        // recordingPage returns null only when neither queue held the recording page.
        assertNull("opened without the microphone permission", recordingPage(app, host));

        shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO);
        Router.INSTANCE.navigation(host, "/ainote/recording");
        ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS);
        Intent page = recordingPage(app, host);
        assertNotNull("not opened with the permission", page);
        assertEquals(AudioTransActivity.class.getName(), page.getComponent().getClassName());
    }

    private static Intent recordingPage(Application app, FragmentActivity host) {
        // Each loop pops intents until its queue is empty or the recording page is found. Other
        // activities are discarded, and intents queued after a match are left in place.
        for (Intent next = shadowOf(host).getNextStartedActivity(); next != null; next = shadowOf(host).getNextStartedActivity()) {
            if (AudioTransActivity.class.getName().equals(next.getComponent().getClassName())) return next;
        }
        for (Intent next = shadowOf(app).getNextStartedActivity(); next != null; next = shadowOf(app).getNextStartedActivity()) {
            if (AudioTransActivity.class.getName().equals(next.getComponent().getClassName())) return next;
        }
        return null;
    }
}
