/*
 * Exercises speech input at three levels. CampusASR transcribes files after the assistant launch
 * job has run and the voice-token API has been called. RealtimeASRHelper goes through its init,
 * start, stop and release cycle, and each listener callback is appended to a thread-safe list
 * whose exact order is compared. VoiceRecorder is stopped while a microphone read is blocked. For
 * that last test, Robolectric's AudioRecord source is replaced by one that parks inside each read
 * until stopRecording has returned.
 */
package com.tmall.campus.asr;

import android.Manifest;
import android.app.Application;
import android.media.AudioRecord;

import com.tmall.campus.asr.nui.CampusASRResult;
import com.tmall.campus.asr.nui.RealtimeASRHelper;
import com.tmall.campus.asr.record.VoiceRecorder;
import com.tmall.campus.assistant.AssistantInitJob;
import com.tmall.campus.messager.ImTestSetup;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAudioRecord;

import java.io.File;
import java.nio.file.Files;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Speech input: with the launch job's speech token, a recording is transcribed; a failed one reports failure. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class CampusASRTest extends ImTestSetup {
    @Test
    public void recordingIsTranscribed() throws Exception {
        // The returned folder answers API calls, and its requests.log is checked at the end for
        // the voice-token API.
        File gateway = ImTestSetup.gateway(tmp);
        ImTestSetup.startAndSignIn();
        // Runs the assistant launch job directly; the last assertion expects the voice-token
        // request to appear in the log after it.
        new AssistantInitJob().run();
        File voice = tmp.newFile("voice_record_1.wav");
        // Writes 3200 zero bytes as the audio body; the transcript the call must return is written
        // beside it as voice_record_1.wav.txt.
        Files.write(voice.toPath(), new byte[3200]);
        Files.write(new File(voice.getPath() + ".txt").toPath(), "明天早上八点提醒我去上课".getBytes("UTF-8"));
        File broken = tmp.newFile("voice_record_2.wav");

        CampusASR asr = new CampusASR();
        AtomicReference<CampusASRResult> heard = new AtomicReference<>();
        AtomicReference<CampusASRResult> failed = new AtomicReference<>();
        // Both transfers start before any waiting, so they may finish in either order. Each result
        // goes into its own AtomicReference, which is safe to read from the test thread.
        asr.startFileTransfer(voice.getPath(), heard::set);
        asr.startFileTransfer(broken.getPath(), failed::set);
        // Polls until both callbacks have fired, so the assertions below never see a null result.
        ImTestSetup.idleUntil(() -> heard.get() != null && failed.get() != null);

        assertTrue(heard.get().isSuccess());
        assertEquals("明天早上八点提醒我去上课", heard.get().getText());
        assertFalse(failed.get().isSuccess());
        assertTrue(ImTestSetup.read(new File(gateway, "requests.log")).contains("mtop.tmall.campus.ai.agent.client.voice.token"));
        asr.release();
    }

    private static final RealtimeASRHelper.Config CONFIG = new RealtimeASRHelper.Config("wss://asr.example/meeting", 16000, "pcm", true, false);

    /** A microphone helper, initialised, whose listener notes its events in events. */
    private static RealtimeASRHelper helper(List<String> events) {
        // The helper is built only after sign-in, and init must return true here, so a failing
        // init stops the test at this point.
        ImTestSetup.startAndSignIn();
        RealtimeASRHelper helper = new RealtimeASRHelper(ImTestSetup.app());
        // Only started, completed and error events are recorded; partial and sentence texts are
        // ignored, so the compared lists hold lifecycle steps only.
        helper.setListener(new RealtimeASRHelper.Listener() {
            public void onStarted(String taskId) { events.add("started"); }
            public void onPartialResult(String text, String raw) {}
            public void onSentenceEnd(String text, String raw) {}
            public void onCompleted() { events.add("completed"); }
            // Errors are recorded with their code, so an unexpected error shows up in an exact
            // comparison as "error N".
            public void onError(int code, String message) { events.add("error " + code); }
        });
        assertTrue(helper.init(CONFIG));
        return helper;
    }

    @Test
    public void aStartRightAfterAStopRecordsFromTheMicrophoneAgain() throws Exception {
        List<String> events = new CopyOnWriteArrayList<>();
        RealtimeASRHelper helper = helper(events);
        // start returning true does not mean the session has begun; the started event arrives
        // later, hence the wait.
        assertTrue(helper.start());
        ImTestSetup.idleUntil(() -> events.contains("started"));
        helper.stop();
        // The second start comes right after stop, without waiting for completed. The expected
        // list requires the first session to complete before the second one starts, with no error
        // in between.
        assertTrue(helper.start());
        ImTestSetup.idleUntil(() -> events.size() >= 3);
        ImTestSetup.settle();
        // The comparison is exact, so any fourth event, such as an error, fails the test.
        assertEquals("[started, completed, started]", events.toString());
        helper.release();
    }

    @Test
    public void aStopRightAfterAStartEndsTheDialog() throws Exception {
        List<String> events = new CopyOnWriteArrayList<>();
        RealtimeASRHelper helper = helper(events);
        assertTrue(helper.start());
        // stop follows start with no wait, possibly before started has been delivered; the
        // expected result is still started then completed.
        helper.stop();
        ImTestSetup.idleUntil(() -> events.contains("completed"));
        assertEquals("[started, completed]", events.toString());
        helper.release();
    }

    @Test
    public void aReleasedHelperInitialisedAgainRecords() throws Exception {
        List<String> events = new CopyOnWriteArrayList<>();
        RealtimeASRHelper helper = helper(events);
        // release and then init on the same instance. The listener set in helper() must still be
        // in place, since the test waits for a new started event.
        helper.release();
        assertTrue(helper.init(CONFIG));
        assertTrue(helper.start());
        ImTestSetup.idleUntil(() -> events.contains("started"));
        helper.release();
    }

    @Test
    public void aStopDuringAMicrophoneReadReleasesTheRecorderOnlyAfterTheRead() throws Exception {
        ImTestSetup.startAndSignIn();
        // RECORD_AUDIO is granted on the shadow application before the recorder starts.
        shadowOf(ImTestSetup.app()).grantPermissions(Manifest.permission.RECORD_AUDIO);
        // reading opens once the recording thread is inside a read; stopped holds that read until
        // stopRecording has returned.
        CountDownLatch reading = new CountDownLatch(1);
        CountDownLatch stopped = new CountDownLatch(1);
        List<Integer> statesAfterRead = new CopyOnWriteArrayList<>();
        // Every read blocks on stopped for up to five seconds and ignores the buffer. It then
        // notes the AudioRecord's state as seen at the end of the read.
        ShadowAudioRecord.setSourceProvider(record -> new ShadowAudioRecord.AudioRecordSource() {
            public int readInByteArray(byte[] data, int offset, int size, boolean blocking) {
                reading.countDown();
                try {
                    stopped.await(5, TimeUnit.SECONDS);
                } catch (InterruptedException e) {
                    // An interrupted wait ends the read with zero bytes and notes no state.
                    return 0;
                }
                statesAfterRead.add(record.getState());
                // Returning size reports a full buffer read.
                return size;
            }
        });
        try {
            VoiceRecorder recorder = new VoiceRecorder();
            String path = recorder.startRecording();
            // The field is read directly so the record's state can be checked after stop.
            AudioRecord record = recorder.audioRecord;
            // Stop is issued only once the recording thread is blocked in its first read.
            assertTrue(reading.await(5, TimeUnit.SECONDS));
            // stopRecording returns the same path that startRecording gave, even though the read
            // is still in progress.
            assertEquals(path, recorder.stopRecording());
            // The blocked read is let go only now, so the state it notes shows whether the record
            // was released while the read was in progress.
            stopped.countDown();
            // Waits both for a noted state and for the record to reach STATE_UNINITIALIZED, which
            // is the state of a released AudioRecord.
            ImTestSetup.idleUntil(() -> !statesAfterRead.isEmpty() && record.getState() == AudioRecord.STATE_UNINITIALIZED);
            // The read saw STATE_INITIALIZED, so the release came only after the read had
            // returned.
            assertEquals(AudioRecord.STATE_INITIALIZED, (int) statesAfterRead.get(0));
        } finally {
            // Clears the static source so that later tests get the default AudioRecord behaviour.
            ShadowAudioRecord.clearSource();
        }
    }
}
