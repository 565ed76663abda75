package com.tmall.campus.ainote.detail;

import android.app.Application;
import android.widget.TextView;

import com.sun.net.httpserver.HttpServer;
import com.tmall.campus.ainote.R;
import com.tmall.campus.home.HomeTestSupport;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.File;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;

import kotlin.Pair;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** Note detail: the route opens the page, which loads the note and lays out the transcript fetched from the result file named in the detail response. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class NoteDetailActivityTest extends HomeTestSupport {
    private static final String API = "mtop.tmall.campus.content.note.detail";
    private static final String TRANSCRIPT = "{\"TaskId\":\"t1\",\"Transcription\":{\"Paragraphs\":[{\"ParagraphId\":\"p1\",\"SpeakerId\":\"1\",\"Words\":["
            + "{\"Id\":1,\"SentenceId\":1,\"Start\":0,\"End\":900,\"Text\":\"今天我们讲\"},"
            + "{\"Id\":2,\"SentenceId\":1,\"Start\":900,\"End\":1800,\"Text\":\"导数的定义。\"}]}]}}";

    private HttpServer files;

    @Before
    public void setUp() throws Exception {
        // The result files live on a file server, as they do for the app.
        files = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        files.createContext("/transcript.json", exchange -> {
            byte[] body = TRANSCRIPT.getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        files.start();
        String base = "http://" + files.getAddress().getHostString() + ":" + files.getAddress().getPort();
        Files.write(new File(gateway.getRoot(), API + ".json").toPath(), ("{\"api\":\"" + API + "\",\"v\":\"1.0\",\"ret\":[\"SUCCESS::ok\"],"
                + "\"data\":{\"noteId\":1001,\"title\":\"高等数学 第三章 导数\",\"groupName\":\"高等数学\",\"status\":\"DONE\",\"audioDurationMs\":1800,"
                + "\"isAuthor\":true,\"transcriptionUrl\":\"" + base + "/transcript.json\"}}").getBytes(StandardCharsets.UTF_8));
        System.setProperty("mtop.responses.dir", gateway.getRoot().getPath());
        org.robolectric.shadows.ShadowLog.stream = System.out;
        start();
    }

    @After
    public void tearDown() {
        files.stop(0);
    }

    @SuppressWarnings("unchecked")
    @Test
    public void detailShowsTheTranscriptOfTheResultFile() throws Exception {
        NoteDetailActivity page = show(open("/ainote/detail", new Pair<>("noteId", "1001")));
        idle(() -> page.getViewModel().getTranscriptItems().getValue() != null);
        List<TranscriptItem> items = page.getViewModel().getTranscriptItems().getValue();
        String state = "detail " + page.getViewModel().getNoteDetailInfo().getValue() + "; fragments " + page.getSupportFragmentManager().getFragments();
        assertTrue(state + "; items " + items, String.valueOf(items).contains("今天我们讲") && String.valueOf(items).contains("导数的定义。"));
        // The page opens on the transcript tab, and that tab holds the transcript page.
        com.google.android.material.tabs.TabLayout tabs = page.findViewById(R.id.tab_layout);
        assertEquals(page.getString(R.string.tab_transcript), String.valueOf(tabs.getTabAt(page.viewPager.getCurrentItem()).getText()));
        androidx.fragment.app.Fragment tab = page.getSupportFragmentManager().findFragmentByTag("f" + page.viewPager.getCurrentItem());
        assertTrue(state, tab instanceof TranscriptFragment);
        androidx.recyclerview.widget.RecyclerView rows = tab.getView().findViewById(R.id.rv_transcript);
        assertTrue("no transcript row laid out", idle(() -> rows.getChildCount() > 0 && com.tmall.campus.ainote.NoteJobs.laidOut(rows.getChildAt(0))));
        assertEquals("高等数学 第三章 导数", ((TextView) page.findViewById(R.id.tv_title)).getText().toString());
        String log = requests(gateway.getRoot());
        assertTrue(log, log.contains(API) && log.contains("1001"));
    }
}
