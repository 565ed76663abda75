/*
 * Starts the recording service by hand and checks the shared repository reports recording. It then
 * opens another screen and finds the floating ball's toggle there. The intent the toggle sends is
 * fed into the same service instance, and the repository state must move to paused.
 */
package com.tmall.campus.ainote.audio;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;

import com.tmall.campus.ainote.R;
import com.tmall.campus.home.HomeTestSupport;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Floating ball: while the phone records, every other screen carries the ball, and its button pauses the recording. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class AudioTransFloatingBallTest extends HomeTestSupport {

    @Before
    public void setUp() {
        Application app = start();
        shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO);
    }

    @Test
    public void ballFollowsTheScreensAndPausesTheRecording() throws Exception {
        Application app = app();
        // start only queues the service intent. Robolectric does not run services on its own, so
        // the intent is taken off the app's queue and driven through create and startCommand with
        // start id 1.
        AudioTransService.Companion.start(app, "高等数学", "nls://realtime/meeting/3001", 3001L, null);
        ServiceController<AudioTransService> service = Robolectric.buildService(AudioTransService.class, shadowOf(app).getNextStartedService()).create().startCommand(0, 1);
        assertTrue("not recording", AudioTransRepository.INSTANCE.getState().getValue().isRecording());

        AppCompatActivity other = page();
        // The wait's result is not asserted here; the null check below gives the failure message
        // instead.
        idle(() -> other.findViewById(R.id.btn_floating_toggle) != null);
        View toggle = other.findViewById(R.id.btn_floating_toggle);
        assertNotNull("no floating ball on the screen", toggle);
        toggle.performClick();
        // The toggle sends its action as another service start, taken off the app's queue.
        Intent pause = shadowOf(app).getNextStartedService();
        assertNotNull("the ball sent nothing", pause);
        // The pause intent goes to the same controller with start id 2, so it reaches the running
        // instance rather than a new one.
        service.withIntent(pause).startCommand(0, 2);
        assertTrue("not paused", AudioTransRepository.INSTANCE.getState().getValue().isPaused());
    }
}
