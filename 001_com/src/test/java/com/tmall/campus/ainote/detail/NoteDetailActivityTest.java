/*
 * Drives the note detail page under Robolectric against the test's stored gateway answers and a
 * real loopback HTTP server. setUp starts the server, which serves a fixed transcript, and writes
 * a detail answer whose transcriptionUrl points at it before calling start(). Each test then opens
 * the page by route, waits on the view model's LiveData, and checks the gateway request log for
 * the APIs called with note id 1001. The second test adds share-cipher and publish answers before
 * opening the page. The files server is created per test and stopped in tearDown.
 */
package com.tmall.campus.ainote.detail;

import android.Manifest;
import android.app.Application;
import android.view.View;
import android.widget.TextView;

import com.sun.net.httpserver.HttpServer;
import com.tmall.campus.ainote.R;
import com.tmall.campus.home.HomeTestSupport;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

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
import static org.robolectric.Shadows.shadowOf;

/** Note detail: the route opens the page, which loads the note and lays out the transcript fetched from the result file named in the detail response; its share panel saves the poster and posts the note to the community. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class NoteDetailActivityTest extends HomeTestSupport {
    /**
     * Used both as the answer file's name (API + ".json") and as the text searched for in the
     * request log.
     */
    private static final String API = "mtop.tmall.campus.content.note.detail";
    private static final String PUBLISH = "mtop.tmall.campus.content.post.share.publish";
    /**
     * One paragraph holding two words of sentence 1, spanning 0–900 and 900–1800 ms; the last End
     * of 1800 matches audioDurationMs in the detail answer, and the test looks for both word texts
     * in the items.
     */
    private static final String TRANSCRIPT = "{\"TaskId\":\"t1\",\"Transcription\":{\"Paragraphs\":[{\"ParagraphId\":\"p1\",\"SpeakerId\":\"1\",\"Words\":["
            + "{\"Id\":1,\"SentenceId\":1,\"Start\":0,\"End\":900,\"Text\":\"今天我们讲\"},"
            + "{\"Id\":2,\"SentenceId\":1,\"Start\":900,\"End\":1800,\"Text\":\"导数的定义。\"}]}]}}";

    /**
     * Bound to port 0 so the system picks a free port, which is read back when the URL base is
     * built.
     */
    private HttpServer files;

    @Before
    public void setUp() throws Exception {
        // The result files live on a file server, as they do for the app.
        files = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        // The path must equal the "/transcript.json" suffix appended to base in the detail answer,
        // or the page's fetch finds no handler.
        files.createContext("/transcript.json", exchange -> {
            byte[] body = TRANSCRIPT.getBytes(StandardCharsets.UTF_8);
            // The length is taken in bytes, not chars: each Chinese character is 3 bytes in UTF-8,
            // so "今天我们讲" alone is 5 chars but 15 bytes.
            exchange.sendResponseHeaders(200, body.length);
            // Closing the response body stream ends the exchange, so the client sees a complete
            // response.
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        // Started before start() so the server is already listening when the page fetches the
        // file.
        files.start();
        String base = "http://" + files.getAddress().getHostString() + ":" + files.getAddress().getPort();
        Files.write(new File(gateway.getRoot(), API + ".json").toPath(), ("{\"api\":\"" + API + "\",\"v\":\"1.0\",\"ret\":[\"SUCCESS::ok\"],"
                + "\"data\":{\"noteId\":1001,\"title\":\"高等数学 第三章 导数\",\"groupName\":\"高等数学\",\"status\":\"DONE\",\"audioDurationMs\":1800,"
                + "\"isAuthor\":true,\"transcriptionUrl\":\"" + base + "/transcript.json\"}}").getBytes(StandardCharsets.UTF_8));
        // Set after the answer file is written and before start(), so whatever reads
        // mtop.responses.dir finds the folder already holding the detail answer.
        System.setProperty("mtop.responses.dir", gateway.getRoot().getPath());
        // Sends Robolectric's logcat output to standard output, so a failing run shows the app's
        // logs.
        org.robolectric.shadows.ShadowLog.stream = System.out;
        start();
    }

    @After
    public void tearDown() {
        // A delay of 0 stops the server without waiting for open exchanges.
        files.stop(0);
    }

    @SuppressWarnings("unchecked")
    @Test
    public void detailShowsTheTranscriptOfTheResultFile() throws Exception {
        NoteDetailActivity page = show(open("/ainote/detail", new Pair<>("noteId", "1001")));
        // The result of idle is not checked here; if the items never arrive, the assertion below
        // fails and prints the state string.
        idle(() -> page.getViewModel().getTranscriptItems().getValue() != null);
        List<TranscriptItem> items = page.getViewModel().getTranscriptItems().getValue();
        // Collected only for failure messages: the loaded detail and the fragments present at this
        // point.
        String state = "detail " + page.getViewModel().getNoteDetailInfo().getValue() + "; fragments " + page.getSupportFragmentManager().getFragments();
        assertTrue(state + "; items " + items, String.valueOf(items).contains("今天我们讲") && String.valueOf(items).contains("导数的定义。"));
        // The page opens on the transcript tab, and that tab holds the transcript page.
        com.google.android.material.tabs.TabLayout tabs = page.findViewById(R.id.tab_layout);
        assertEquals("原文", String.valueOf(tabs.getTabAt(page.viewPager.getCurrentItem()).getText()));
        // The lookup assumes the pager's fragments are tagged "f" followed by the current
        // position.
        androidx.fragment.app.Fragment tab = page.getSupportFragmentManager().findFragmentByTag("f" + page.viewPager.getCurrentItem());
        assertTrue(state, tab instanceof TranscriptFragment);
        androidx.recyclerview.widget.RecyclerView rows = tab.getView().findViewById(R.id.rv_transcript);
        // The tab fragment's view must be laid out before its first row, so this waits for both a
        // child and its layout.
        assertTrue("no transcript row laid out", idle(() -> rows.getChildCount() > 0 && com.tmall.campus.ainote.NoteTestSupport.laidOut(rows.getChildAt(0))));
        assertEquals("高等数学 第三章 导数", ((TextView) page.findViewById(R.id.tv_title)).getText().toString());
        String log = requests(gateway.getRoot());
        // Both the API name and the note id passed on the route must appear in the logged request.
        assertTrue(log, log.contains(API) && log.contains("1001"));
    }

    /** The note's share panel (its title, save picture, copy link, community): saving the picture saves the note's poster to the album, posting to the community publishes the note. */
    @Test
    public void sharePanelSavesThePosterAndPostsToTheCommunity() throws Exception {
        // Adds the stubs folder's answer for the share-cipher API next to the detail answer from
        // setUp.
        answers(gateway.getRoot(), "../stubs/data/mtop", "mtop.tmall.campus.guide.user.share.cipher.create");
        // Written before the page opens, so the publish call triggered later finds a success
        // answer.
        Files.write(new File(gateway.getRoot(), PUBLISH + ".json").toPath(), ("{\"api\":\"" + PUBLISH + "\",\"v\":\"1.0\",\"ret\":[\"SUCCESS::ok\"],"
                + "\"data\":{\"success\":true}}").getBytes(StandardCharsets.UTF_8));
        Application app = RuntimeEnvironment.getApplication();
        // Granted before the page opens; saving the poster inserts into the media store.
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
        NoteDetailActivity page = show(open("/ainote/detail", new Pair<>("noteId", "1001")));
        // The share icon is tapped only after the note detail has loaded.
        idleUntil(() -> page.getViewModel().getNoteDetailInfo().getValue() != null);
        settle(); // clicks closer than 500 ms after the clock's start are throttled by the page

        page.findViewById(R.id.iv_share).performClick();
        idleUntil(() -> shadowOf(app).getLatestPopupWindow() != null && shows(shadowOf(app).getLatestPopupWindow().getContentView(), "保存图片"));
        // Kept so the second opening below can tell a new popup from this one.
        View panel = shadowOf(app).getLatestPopupWindow().getContentView();
        assertTrue("no note panel title", shows(panel, "分享笔记"));
        assertTrue("no link channel", shows(panel, "复制链接"));
        settle();
        tap(find(panel, "保存图片"));
        idleUntil(() -> "已保存到相册".equals(String.valueOf(ShadowToast.getTextOfLatestToast())));
        // The first insert into the content resolver is the album save; its values must carry a
        // file name starting with the note id and the PNG type.
        String inserted = String.valueOf(shadowOf(page.getContentResolver()).getInsertStatements().get(0).getContentValues());
        assertTrue(inserted, inserted.contains("note_1001_") && inserted.contains("image/png"));

        settle();
        page.findViewById(R.id.iv_share).performClick();
        // Waits for a popup whose view differs from the first panel, so the community entry is
        // found in the fresh panel.
        idleUntil(() -> shadowOf(app).getLatestPopupWindow().getContentView() != panel && shows(shadowOf(app).getLatestPopupWindow().getContentView(), "社区"));
        settle();
        tap(find(shadowOf(app).getLatestPopupWindow().getContentView(), "社区"));
        // Waits until the confirm dialog exists and its view has been created, since requireView
        // below throws otherwise.
        idleUntil(() -> confirm(page) != null && confirm(page).getView() != null);
        assertTrue("no community confirm", shows(confirm(page).requireView(), "确定将这篇笔记发布到社区吗？"));
        settle();
        confirm(page).requireView().findViewById(com.tmall.campus.ui.R.id.tv_positive).performClick();
        idleUntil(() -> requests(gateway.getRoot()).contains(PUBLISH));
        // Takes the text after the first occurrence of the publish API up to the end of its line,
        // for example " ...noteId=1001..." from one log line, so only that request's arguments are
        // checked.
        String publish = requests(gateway.getRoot()).split(PUBLISH)[1].split("\n")[0];
        assertTrue(publish, publish.contains("1001"));
    }

    /**
     * Climbs from a matched view to the nearest ancestor with a click listener, since find may
     * return a label inside a clickable row; without such an ancestor the climb reaches a non-View
     * parent and the cast throws.
     */
    private static void tap(View view) {
        while (!view.hasOnClickListeners()) view = (View) view.getParent();
        view.performClick();
    }

    /**
     * Returns the first NormalConfirmDialog among the activity's fragments, or null while none is
     * attached.
     */
    private static androidx.fragment.app.DialogFragment confirm(NoteDetailActivity page) {
        for (androidx.fragment.app.Fragment f : page.getSupportFragmentManager().getFragments()) {
            if (f instanceof com.tmall.campus.ui.widget.dialog.NormalConfirmDialog) return (androidx.fragment.app.DialogFragment) f;
        }
        return null;
    }
}
