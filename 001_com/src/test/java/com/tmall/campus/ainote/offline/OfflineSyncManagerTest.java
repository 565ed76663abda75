package com.tmall.campus.ainote.offline;

import android.app.Application;

import com.tmall.campus.ainote.bean.BoundDeviceInfo;
import com.tmall.campus.ainote.device.BoundDeviceStore;
import com.tmall.campus.home.HomeTestSupport;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;

import tmall.campus.and.cliprecorder.UteClipManager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** Offline sync: a file recorded on the clip is pulled, written as Ogg Opus, uploaded with the server's token and reported as a note. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class OfflineSyncManagerTest extends HomeTestSupport {
    private static final String TOKEN_API = "mtop.tmall.campus.content.note.audio.uploadtoken";
    private static final String CREATE_API = "mtop.tmall.campus.content.note.offline.create";

    @Before
    public void setUp() throws Exception {
        answers(gateway.getRoot(), "../stubs/data/mtop", TOKEN_API, CREATE_API);
        System.setProperty("oss.store.dir", gateway.newFolder("oss").getPath());
        Application app = app();
        network();
        // The phone has room for the pulled file.
        org.robolectric.shadows.ShadowStatFs.registerStats(android.os.Environment.getDataDirectory(), 100_000, 50_000, 50_000);
        BoundDeviceStore.INSTANCE.save(new BoundDeviceInfo("CLIP20261218001", "AI_CLIP", "AI Clip", null, "1.2.0", "token-1"));
        UteClipManager.INSTANCE.init(app);
    }

    @After
    public void tearDown() {
        System.clearProperty("oss.store.dir");
    }

    @Test
    public void clipFileIsPulledUploadedAndReported() throws Exception {
        UteClipManager.INSTANCE.connect("C0:11:22:33:44:55");
        idle(UteClipManager.INSTANCE::isConnectedNow);
        assertTrue("clip did not connect", UteClipManager.INSTANCE.isConnectedNow());

        // A round starts the way the app starts one (the list page on connect, the reconnector, the observers).
        OfflineSyncManager.INSTANCE.startIfIdle();
        idle(() -> created() != null);

        File stored = new File(gateway.getRoot(), "oss/campus-note-audio/note/offline/CLIP20261218001/1734500000000.ogg");
        String log = requests(gateway.getRoot());
        assertTrue("nothing uploaded to " + stored + "; state " + OfflineSyncManager.INSTANCE.getState().getValue() + "; requests " + log, stored.isFile());
        assertEquals("OggS", new String(Arrays.copyOf(Files.readAllBytes(stored.toPath()), 4), StandardCharsets.US_ASCII));
        assertTrue(log, log.contains(TOKEN_API) && log.contains(CREATE_API) && log.contains("CLIP20261218001"));
        // The note starts when the clip started the recording (its session id, in seconds).
        assertTrue(log, log.contains("2024-12-18"));
        assertEquals(Long.valueOf(2001L), created().getNoteId());
    }

    private static OfflineSyncItem created() {
        for (OfflineSyncItem it : OfflineSyncManager.INSTANCE.getState().getValue().getItems()) {
            if (it.getSessionId().equals("1734500000") && it.getStage() == OfflineSyncStage.NOTE_CREATED) return it;
        }
        return null;
    }
}
