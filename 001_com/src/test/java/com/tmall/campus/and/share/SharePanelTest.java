/*
 * Runs four share flows against an activity started with gateway answers for the cipher create and
 * analyze APIs and with a cipher pattern set in the config. Texts matching CAMPUS-CIPHER- followed
 * by word characters count as ciphers for ShareCipher.process, which returns whether it acted on
 * the text. The tests tell the user's own cipher from another user's by that result: only the
 * other user's sends an analyze request and opens the cipher dialog. The panel tests find share
 * channels by their label text, climb to the view holding the click listener and tap it. The
 * system-share test drives the H5 bridge directly and reads the chooser intent.
 */
package com.tmall.campus.and.share;

import android.app.Application;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.taobao.windvane.jsbridge.WVCallBackContext;
import android.taobao.windvane.webview.IWVWebView;
import android.view.View;
import android.widget.PopupWindow;

import androidx.appcompat.app.AppCompatActivity;

import com.alibaba.fastjson.JSON;
import com.tmall.campus.and.share.cipher.ShareCipher;
import com.tmall.campus.configcenter.ConfigKV;
import com.tmall.campus.home.HomeTestSupport;
import com.tmall.campus.ui.bean.PostInfo;
import com.tmall.campus.ui.widget.community.PostShareHelper;
import com.tmall.campus.utils.ActivityStack;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import kotlin.coroutines.EmptyCoroutineContext;
import kotlinx.coroutines.BuildersKt;

import static com.tmall.campus.home.HomeTestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** Share: the H5 share bridge hands a page's link to the system share sheet; a post's share asks the backend for a cipher and opens the share panel; a copied cipher of another user opens the cipher dialog, the user's own is skipped; a post card's more menu shares through the panel, which lists the installed apps and hands the cipher to WeChat. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class SharePanelTest {
    /**
     * Cipher create API; a post share asks it for the cipher that the panel copies.
     */
    private static final String CREATE = "mtop.tmall.campus.guide.user.share.cipher.create";
    /**
     * Cipher analyze API; its presence among the recorded requests shows that a copied cipher was
     * looked up.
     */
    private static final String ANALYZE = "mtop.tmall.campus.guide.user.share.cipher.analyze";

    @Rule
    public TemporaryFolder gateway = new TemporaryFolder();
    private AppCompatActivity activity;

    @Before
    public void setUp() throws Exception {
        answers(gateway.getRoot(), "../stubs/data/mtop", CREATE, ANALYZE);
        Application app = start();
        ActivityStack.INSTANCE.init(app);
        // The regex is set before any test runs process, so only texts of this form count as
        // ciphers.
        ConfigKV.INSTANCE.put(ShareCipher.CONFIG_SHARE_CIPHER_REGEX, "CAMPUS-CIPHER-\\w+");
        activity = page();
    }

    @After
    public void tearDown() {
        System.clearProperty("mtop.responses.dir");
    }

    /** Runs the cipher check off the main thread (its dialog step posts to the main looper, which waitFor runs). */
    private boolean process(String clip) throws Exception {
        // Holds process's result or its exception for the test thread.
        java.util.concurrent.CompletableFuture<Boolean> done = new java.util.concurrent.CompletableFuture<>();
        new Thread(() -> {
            // runBlocking blocks its own thread, so running it on this worker thread leaves the
            // main looper free for waitFor to run.
            try {
                done.complete(BuildersKt.runBlocking(EmptyCoroutineContext.INSTANCE, (scope, c) -> ShareCipher.INSTANCE.process(clip, c)));
            } catch (Throwable t) {
                done.completeExceptionally(t);
            }
        }).start();
        // done.get() returns at once here and rethrows a failure of process wrapped in an
        // ExecutionException.
        waitFor(done::isDone);
        return done.get();
    }

    @Test
    public void postShareOpensThePanelAndTheCopiedOwnCipherIsSkipped() throws Exception {
        new PostShareHelper(activity, JSON.parseObject("{\"id\":\"p-1\"}", PostInfo.class)).onSharePost();
        Application app = RuntimeEnvironment.getApplication();
        // The panel is a popup window shown asynchronously, so the test waits for the latest one
        // to be showing.
        waitFor(() -> shadowOf(app).getLatestPopupWindow() != null && shadowOf(app).getLatestPopupWindow().isShowing());
        PopupWindow panel = shadowOf(app).getLatestPopupWindow();
        assertNotNull("no share panel", panel);
        assertTrue(requests(gateway.getRoot()).contains(CREATE));
        String link = activity.getString(com.tmall.campus.ui.R.string.share_title_link);
        waitFor(() -> find(panel.getContentView(), link) != null);
        View item = find(panel.getContentView(), link);
        assertNotNull("no link channel on the panel", item);
        while (!item.hasOnClickListeners()) item = (View) item.getParent();
        item.performClick();

        ClipboardManager clipboard = (ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE);
        // Tapping the link channel copies the cipher, which the test then feeds back to process.
        assertEquals("CAMPUS-CIPHER-7F3K", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        // A cipher the user made is skipped: process returns false and no analyze request is sent.
        assertFalse(process("CAMPUS-CIPHER-7F3K"));
        assertFalse(requests(gateway.getRoot()).contains(ANALYZE));
    }

    @Test
    public void anotherUsersCipherOpensTheCipherDialog() throws Exception {
        // A cipher the user did not make returns true, sends an analyze request and opens the
        // dialog tagged ShareCipher.TAG.
        assertTrue(process("CAMPUS-CIPHER-9Q2W"));
        waitFor(() -> activity.getSupportFragmentManager().findFragmentByTag(ShareCipher.TAG) != null);
        assertNotNull(activity.getSupportFragmentManager().findFragmentByTag(ShareCipher.TAG));
        assertTrue(requests(gateway.getRoot()).contains(ANALYZE));
        // Text that does not match the cipher pattern returns false.
        assertFalse(process("no cipher here"));
    }

    @Test
    public void pageShareToTheSystemGoesToTheShareSheet() throws Exception {
        java.util.concurrent.LinkedBlockingQueue<String> scripts = new java.util.concurrent.LinkedBlockingQueue<>();
        // The bridge view queues each script the bridge evaluates, so the callback can be read
        // from scripts.
        IWVWebView webView = HomeTestSupport.bridgeView(activity, scripts);
        new ShareJsBridge().execute("share", "{\"platform\":\"system\",\"utLog\":\"h5\",\"data\":{\"title\":\"迎新活动\","
                + "\"description\":\"报名\",\"webpageUrl\":\"https://m.example.invalid/act\",\"token\":\"t-1\"}}",
                new WVCallBackContext(webView, "tok-s", ShareJsBridge.PLUGIN_NAME, "share"));
        // The callback script carries the token tok-s given to WVCallBackContext, which shows the
        // bridge answered this call.
        assertTrue(String.valueOf(scripts.poll(10, java.util.concurrent.TimeUnit.SECONDS)).contains("tok-s"));

        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The chooser wraps the share intent in EXTRA_INTENT, and that intent's text is the page's
        // webpageUrl.
        assertEquals("https://m.example.invalid/act", ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void postMoreMenuShareOpensThePanelWithTheInstalledApps() throws Exception {
        android.content.pm.PackageInfo wechat = new android.content.pm.PackageInfo();
        wechat.packageName = "com.tencent.mm";
        // Registering com.tencent.mm with the shadow package manager makes WeChat count as
        // installed, so the panel lists its channel.
        shadowOf(activity.getPackageManager()).installPackage(wechat);
        com.tmall.common.community.FindPartnerView card = new com.tmall.common.community.FindPartnerView(activity);
        card.setFragmentManager(activity.getSupportFragmentManager());
        card.showShareAndReportDialog(JSON.parseObject("{\"id\":\"p-1\",\"status\":\"3\"}", PostInfo.class));
        // The more menu is a dialog fragment added under the tag ShareAndReportBottomDialog, which
        // the test waits for.
        waitFor(() -> activity.getSupportFragmentManager().findFragmentByTag("ShareAndReportBottomDialog") != null);
        androidx.fragment.app.DialogFragment menu = (androidx.fragment.app.DialogFragment)
                activity.getSupportFragmentManager().findFragmentByTag("ShareAndReportBottomDialog");
        View row = menu.requireView().findViewById(com.tmall.campus.ui.R.id.cl_first_item);
        assertTrue("share row not laid out", row.getHeight() > 0);
        // The menu's first row is the share entry, identified by its title text.
        assertTrue(shows(row, activity.getString(com.tmall.campus.ui.R.string.dialog_share_title)));
        row.performClick();

        Application app = RuntimeEnvironment.getApplication();
        waitFor(() -> shadowOf(app).getLatestPopupWindow() != null && shadowOf(app).getLatestPopupWindow().isShowing());
        PopupWindow panel = shadowOf(app).getLatestPopupWindow();
        String wx = activity.getString(com.tmall.campus.ui.R.string.share_title_wx);
        waitFor(() -> find(panel.getContentView(), wx) != null);
        View channel = find(panel.getContentView(), wx);
        assertNotNull("no WeChat channel for the installed WeChat", channel);
        assertTrue(requests(gateway.getRoot()).contains(CREATE));

        while (!channel.hasOnClickListeners()) channel = (View) channel.getParent();
        settle();
        channel.performClick();
        String paste = activity.getString(com.tmall.campus.ui.R.string.share_copied_btn_content, wx);
        // Waits until a popup other than the panel shows the paste prompt formatted with the
        // WeChat label.
        idle(() -> shadowOf(app).getLatestPopupWindow() != panel && find(shadowOf(app).getLatestPopupWindow().getContentView(), paste) != null);
        assertNotNull("the copied cipher's WeChat step", find(shadowOf(app).getLatestPopupWindow().getContentView(), paste));
    }
}
