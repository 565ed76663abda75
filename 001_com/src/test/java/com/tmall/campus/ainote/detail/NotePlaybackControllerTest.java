/*
 * Exercises the singleton NotePlaybackController together with the shared AudioTransRepository
 * state. A note session is bound with a 30-minute source, the repository is put into the state the
 * test treats as a running recording, and a toggle then leaves playWhenReady false; after a reset,
 * two toggles play and then pause. Both singletons outlive the test, so tearDown ends the session
 * and resets the repository.
 */
package com.tmall.campus.ainote.detail;

import android.app.Application;

import com.tmall.campus.ainote.audio.AudioTransRepository;
import com.tmall.campus.ainote.audio.AudioTransState;
import com.tmall.campus.home.HomeTestSupport;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** Note playback: the note's audio plays and pauses through the shared player, and is refused while a recording runs. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class NotePlaybackControllerTest {

    @After
    public void tearDown() {
        // Stopped before the repository reset so the next test starts with no bound session and a
        // default repository state.
        NotePlaybackController.INSTANCE.stopSession();
        AudioTransRepository.INSTANCE.reset();
    }

    @Test
    public void playsAndPausesButNotDuringARecording() {
        Application app = HomeTestSupport.app();
        // The host's media player knows any audio as 30 minutes long.
        org.robolectric.shadows.ShadowMediaPlayer.setMediaInfoProvider(source -> new org.robolectric.shadows.ShadowMediaPlayer.MediaInfo(1_800_000, 0));
        // The MediaInfo's second argument, 0, is the shadow player's preparation delay, so
        // preparing completes without waiting; 1_800_000 ms equals the session's duration.
        NotePlaybackController.INSTANCE.bindSession(app,
                new NotePlaybackSession(1001L, "高等数学 第三章 导数", "高等数学", "https://files.example/notes/1001.mp3", 1_800_000L));

        // Copies the current state with the first flag true and the other flags and times cleared,
        // keeping only the source; this is the state the assertion message calls a recording.
        AudioTransRepository.INSTANCE.updateState(s -> s.copy(true, false, false, 0L, 0L, false, null, null,
                s.getSource(), -1L, null, false));
        NotePlaybackController.INSTANCE.togglePlay();
        // Read straight after the toggle, without idling, since a refused toggle posts no work to
        // wait for.
        assertFalse("played during a recording", NotePlaybackController.INSTANCE.getState().getValue().getPlayWhenReady());

        AudioTransRepository.INSTANCE.reset();
        NotePlaybackController.INSTANCE.togglePlay();
        // Idling 50 ms of the main looper lets the player's posted work run before the state is
        // read.
        ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS);
        assertTrue("did not play", NotePlaybackController.INSTANCE.getState().getValue().getPlayWhenReady());

        NotePlaybackController.INSTANCE.togglePlay();
        ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS);
        assertFalse("did not pause", NotePlaybackController.INSTANCE.getState().getValue().getPlayWhenReady());
    }
}
