package com.tmall.campus.asr;

import android.app.Application;

import com.tmall.campus.asr.nui.CampusASRResult;
import com.tmall.campus.assistant.AssistantInitJob;
import com.tmall.campus.messager.ImTestSetup;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.File;
import java.nio.file.Files;
import java.util.concurrent.atomic.AtomicReference;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** Speech input: with the launch job's speech token, a recording is transcribed; a failed one reports failure. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class CampusASRTest extends ImTestSetup {
    @Test
    public void recordingIsTranscribed() throws Exception {
        File gateway = ImTestSetup.gateway(tmp);
        ImTestSetup.startAndSignIn();
        new AssistantInitJob().run();
        File voice = tmp.newFile("voice_record_1.wav");
        Files.write(voice.toPath(), new byte[3200]);
        Files.write(new File(voice.getPath() + ".txt").toPath(), "明天早上八点提醒我去上课".getBytes("UTF-8"));
        File broken = tmp.newFile("voice_record_2.wav");

        CampusASR asr = new CampusASR();
        AtomicReference<CampusASRResult> heard = new AtomicReference<>();
        AtomicReference<CampusASRResult> failed = new AtomicReference<>();
        asr.startFileTransfer(voice.getPath(), heard::set);
        asr.startFileTransfer(broken.getPath(), failed::set);
        ImTestSetup.idleUntil(() -> heard.get() != null && failed.get() != null);

        assertTrue(heard.get().isSuccess());
        assertEquals("明天早上八点提醒我去上课", heard.get().getText());
        assertFalse(failed.get().isSuccess());
        assertTrue(ImTestSetup.read(new File(gateway, "requests.log")).contains("mtop.tmall.campus.ai.agent.client.voice.token"));
        asr.release();
    }
}
