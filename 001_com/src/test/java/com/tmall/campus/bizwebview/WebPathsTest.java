/*
 * Checks, from the app's start, the paths a page opened through the route table can take. These
 * are links from an embedded page, forbidden and app links, tel: links, WVMega.call abilities,
 * several bridges and a photo upload. setUp sets up the app, puts a forbidden-URL pattern into
 * config and runs the web container and dx init tasks. openPage opens a route with PAGE as its url
 * and waits for the load, and call fires a bridge with a token and returns the first script naming
 * it. Screens the page starts are read from the shadow application's queue of started activities.
 */
package com.tmall.campus.bizwebview;

import android.Manifest;
import android.app.Application;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.webkit.WebView;

import com.sun.net.httpserver.HttpServer;
import com.tmall.campus.configcenter.ConfigKV;
import com.tmall.campus.home.HomeTestSupport;
import com.tmall.campus.route.Router;
import com.tmall.campus.webview.WVBridgeEngineDelegate;
import com.tmall.campus.webview.base.EmbedWebViewActivity;
import com.tmall.campus.webview.base.WebViewActivity;
import com.tmall.campus.webview.holder.WebViewHolder;
import com.tmall.ighw.wireless.task.runtime.TaskLoader;

import android.taobao.windvane.extra.uc.WVUCWebView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.File;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import javax.imageio.ImageIO;

import com.tmall.campus.fileuploader.FileUploader;

import kotlin.Pair;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Paths a page takes from the app's start: the route table's embedded page, the URL rules, tel: links, the Mega ability bridge and its built-in abilities (a failed campus-AI call answers as a failure), bridges' answers, a photo upload. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class WebPathsTest extends HomeTestSupport {
    private static final String PAGE = "https://m.campus.example.com/page.html";
    private Application app;

    @Before
    public void setUp() {
        app = app();
        com.tmall.campus.utils.AppInfo.INSTANCE.initBaseComponent(app);
        com.didi.drouter.api.DRouter.init(app);
        start();
        // A plain regex, not Base64. The Java \\. becomes \. so only bad.example.com matches,
        // which is the link forbiddenLinkStaysUnloadedAndAppLinkOpensItsScreen follows.
        ConfigKV.INSTANCE.put("forbidden_web_url", "https://bad\\.example\\.com/.*");
        List<Runnable> tasks = new ArrayList<>();
        TaskLoader.init(app).loadInto(tasks);
        for (Runnable task : tasks) {
            // The dx job is matched by the end of its class name rather than by type, and both
            // matching jobs run in list order.
            String name = task.getClass().getName();
            if (task instanceof BizWebViewInitJob || name.endsWith("dx.base.DxInitJob")) task.run();
        }
    }


    /** Opens the route as the app does and waits until the page's container loaded PAGE. */
    private WebViewHolder openPage(String route) throws Exception {
        // The route gets PAGE under url. The started class is loaded by name and must be a
        // WebViewActivity subclass, or asSubclass throws ClassCastException.
        Intent intent = open(route, new Pair<>("url", PAGE));
        assertNotNull("the route opened nothing", intent);
        WebViewActivity page = (WebViewActivity) Robolectric.buildActivity(
                Class.forName(intent.getComponent().getClassName()).asSubclass(WebViewActivity.class), intent).setup().get();
        waitFor(() -> page.getWebViewFragment().getWebView().getParent() != null
                && PAGE.equals(page.getWebViewFragment().getWebView().getUrl()));
        WebViewHolder web = page.getWebViewFragment().getWebView();
        assertEquals(PAGE, web.getUrl());
        return web;
    }

    /** Calls a bridge as the page's script does and returns the script that answered the call. */
    private static String call(WebViewHolder web, String method, String params, String token) throws Exception {
        // Fires the call the way the page's script would, through the delegate, then waits for the
        // engine's last script to name the token in quotes, for example 'b1'.
        new WVBridgeEngineDelegate(web.getMWebView()).nativeCall(method, params, token, PAGE);
        WebView engine = engine(web);
        String[] seen = new String[1];
        waitFor(() -> {
            String s = shadowOf(engine).getLastEvaluatedJavascript();
            // The assignment sits last in the && chain, so seen[0] only ever holds a matching
            // script.
            return s != null && s.contains("'" + token + "'") && (seen[0] = s) != null;
        });
        assertNotNull(method + " never answered", seen[0]);
        return seen[0];
    }

    @Test
    public void embeddedPageOpensItsLinksInANewPage() throws Exception {
        WebViewHolder web = openPage("/base/EmbedWebViewActivity");
        assertTrue(web.getContext() instanceof EmbedWebViewActivity);
        ((WebViewActivity) web.getContext()).setEmbedWebViewUrl(true); // as the map embed view does
        ((WVUCWebView) web.getMWebView()).navigate("https://m.campus.example.com/next.html");
        // With embed mode on, navigating must start a new screen for next.html while the embedded
        // page keeps PAGE.
        waitFor(() -> shadowOf(app).peekNextStartedActivity() != null);
        Intent next = shadowOf(app).getNextStartedActivity();
        assertNotNull("the link opened no new page", next);
        assertTrue(next.toUri(0), next.toUri(0).contains("next.html"));
        assertEquals(PAGE, web.getUrl());
    }

    @Test
    public void forbiddenLinkStaysUnloadedAndAppLinkOpensItsScreen() throws Exception {
        WebViewHolder web = openPage("/web/open");
        ((WVUCWebView) web.getMWebView()).navigate("https://bad.example.com/x");
        // No screen or URL change is expected here, so there is nothing to wait for; the test
        // settles and then expects the URL still to be PAGE.
        settle();
        assertEquals(PAGE, web.getUrl());
        ((WVUCWebView) web.getMWebView()).navigate("tmallcampus://profile/settings");
        // The app-scheme link must open its screen through the routes while the page stays on
        // PAGE.
        waitFor(() -> shadowOf(app).peekNextStartedActivity() != null);
        Intent next = shadowOf(app).getNextStartedActivity();
        assertNotNull("the app link opened nothing", next);
        assertEquals("com.tmall.campus.profile.ui.SettingsActivity", next.getComponent().getClassName());
        assertEquals(PAGE, web.getUrl());
    }

    @Test
    public void megaBridgeRunsTheAbility() throws Exception {
        WebViewHolder web = openPage("/web/open");
        // options is itself a JSON string nested in the params, hence the doubled escapes; the
        // toast ability must show saved.
        new WVBridgeEngineDelegate(web.getMWebView()).nativeCall("WVMega.call",
                "{\"ability\":\"toast\",\"action\":\"show\",\"options\":\"{\\\"content\\\":\\\"saved\\\"}\"}", "m1", PAGE);
        waitFor(() -> "saved".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("saved", ShadowToast.getTextOfLatestToast());
        // An ability with no handler must still be answered through its token, with onFailure and
        // 404.
        String unknown = call(web, "WVMega.call", "{\"ability\":\"nosuch\",\"action\":\"run\"}", "m2");
        assertTrue(unknown, unknown.contains("onFailure") && unknown.contains("404"));
        // Port 0 lets the system pick a free loopback port, which the options URL below reads back
        // from getAddress.
        HttpServer backend = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0); // answers 404
        backend.start();
        String ai = call(web, "WVMega.call", "{\"ability\":\"CampusAI\",\"action\":\"getAnswer\",\"options\":\"{\\\"url\\\":\\\"http://"
                + backend.getAddress().getHostString() + ":" + backend.getAddress().getPort() + "/answer\\\"}\"}", "m4");
        // Stopped only after call returns, by which time the ability's request has already been
        // answered.
        backend.stop(0);
        // The failure must reach the page as an onFail event whose errorCode is the backend's 404
        // status.
        assertTrue(ai, ai.contains("onFailure") && ai.contains("\"type\":\"onFail\"") && ai.contains("\"errorCode\":404"));
    }

    @Test
    public void bridgesAnswerThePage() throws Exception {
        WebViewHolder web = openPage("/web/open");
        ((ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE)).setPrimaryClip(ClipData.newPlainText("c", "code-42"));
        String clip = call(web, "ClipboardJsBridge.get", "{}", "b1");
        assertTrue(clip, clip.contains("onSuccess") && clip.contains("code-42"));
        String info = call(web, "DeviceJsBridge.getSystemInfo", "{}", "b2");
        assertTrue(info, info.contains("onSuccess"));
        String config = call(web, "WVDevelopTool.configCenterData", "{}", "b3");
        assertTrue(config, config.contains("onSuccess"));
    }

    @Test
    public void telLinkOpensTheDialerAndThePageStays() throws Exception {
        WebViewHolder web = openPage("/web/open");
        ((WVUCWebView) web.getMWebView()).navigate("tel:057188888888");
        waitFor(() -> shadowOf(app).peekNextStartedActivity() != null);
        Intent dial = shadowOf(app).getNextStartedActivity();
        assertNotNull("the tel: link opened nothing", dial);
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:057188888888", dial.getDataString());
        assertEquals(PAGE, web.getUrl());
    }

    @Test
    public void megaMtopCallIsAnsweredFromTheBackend() throws Exception {
        String api = "mtop.tmall.campus.web.page.info";
        // The response file is named after the API and written into the gateway root, and the
        // system property points there before the page opens.
        Files.write(new File(gateway.getRoot(), api + ".json").toPath(), ("{\"api\":\"" + api + "\",\"v\":\"1.0\","
                + "\"ret\":[\"SUCCESS::ok\"],\"data\":{\"title\":\"Freshman week\"}}").getBytes(StandardCharsets.UTF_8));
        System.setProperty("mtop.responses.dir", gateway.getRoot().getPath());
        WebViewHolder web = openPage("/web/open");
        String answer = call(web, "WVMega.call", "{\"ability\":\"mtop\",\"action\":\"requestData\",\"options\":\"{\\\"api\\\":\\\""
                + api + "\\\",\\\"v\\\":\\\"1.0\\\",\\\"data\\\":{\\\"id\\\":7}}\"}", "m3");
        assertTrue(answer, answer.contains("onSuccess") && answer.contains("Freshman week"));
        // requests.log in the same directory must record the API and the id field of the data
        // sent, so the request went out with its payload.
        String log = new String(Files.readAllBytes(new File(gateway.getRoot(), "requests.log").toPath()), StandardCharsets.UTF_8);
        assertTrue(log, log.contains(api) && log.contains("\"id\""));
    }

    @Test
    public void megaBuiltInAbilitiesDoTheirWork() throws Exception {
        WebViewHolder web = openPage("/web/open");
        String set = call(web, "WVMega.call", "{\"ability\":\"clipboard\",\"action\":\"set\",\"options\":\"{\\\"text\\\":\\\"room 302\\\"}\"}", "a1");
        assertTrue(set, set.contains("onSuccess"));
        ClipboardManager clipboard = (ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE);
        // The clipboard ability's set must have replaced the primary clip with the text from
        // options.
        assertEquals("room 302", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        String orange = call(web, "WVMega.call", "{\"ability\":\"Orange\",\"action\":\"get\",\"options\":\"{\\\"namespace\\\":"
                + "\\\"default_campus_group\\\",\\\"key\\\":\\\"messager_switch_enable\\\"}\"}", "a2");
        // The config lookup for this namespace and key must answer with the string value true.
        assertTrue(orange, orange.contains("onSuccess") && orange.contains("\"value\":\"true\""));
        String user = call(web, "WVMega.call", "{\"ability\":\"user\",\"action\":\"isLogin\"}", "a3");
        assertTrue(user, user.contains("onSuccess") && user.contains("isLogin"));
        String screen = call(web, "WVMega.call", "{\"ability\":\"screen\",\"action\":\"keepOn\",\"options\":\"{\\\"keepOn\\\":true}\"}", "a4");
        assertTrue(screen, screen.contains("onSuccess"));
        // keepOn:true must set FLAG_KEEP_SCREEN_ON on the window of the page's activity.
        assertTrue((((android.app.Activity) web.getContext()).getWindow().getAttributes().flags
                & android.view.WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON) != 0);
        call(web, "WVMega.call", "{\"ability\":\"telephone\",\"action\":\"call\",\"options\":\"{\\\"phoneNumber\\\":\\\"10086\\\"}\"}", "a5");
        // Read without waiting, because call has already returned the answer to a5 and the dial
        // intent is expected to be queued by then.
        Intent dial = shadowOf(app).getNextStartedActivity();
        assertNotNull("the call opened nothing", dial);
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:10086", dial.getDataString());
    }

    /**
     * Native graphics mode makes bitmaps real, so the app side can decode and process an actual
     * JPEG.
     */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void pagePhotoUploadLandsInTheUploadStore() throws Exception {
        // Uploaded files are expected under oss, then the bucket name, then the key, inside the
        // answers directory.
        File store = new File(answers(gateway.getRoot()), "oss");
        // Storage permissions are granted up front so the photo flow needs no permission prompt.
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        File photo = gateway.newFile("IMG_0002.jpg");
        // A 640 by 480 RGB image is filled pixel by pixel from its coordinates, each value masked
        // to 24 colour bits, and written out as a real JPEG.
        BufferedImage image = new BufferedImage(640, 480, BufferedImage.TYPE_INT_RGB);
        for (int x = 0; x < 640; x++) {
            for (int y = 0; y < 480; y++) image.setRGB(x, y, (x * 7919 + y * 104729) & 0xFFFFFF);
        }
        ImageIO.write(image, "jpg", photo);
        WebViewHolder web = openPage("/web/open");
        settle(); // the picker ignores taps in the host's first 600 ms
        // The upload call must start the gallery, and pickInGallery then hands it the photo.
        new WVBridgeEngineDelegate(web.getMWebView()).nativeCall("TCWVPhoto.uploadPhoto", "{\"type\":\"1\"}", "u1", PAGE);
        waitFor(() -> shadowOf(app).peekNextStartedActivity() != null);
        Intent gallery = shadowOf(app).getNextStartedActivity();
        assertNotNull("the gallery was not opened", gallery);
        HomeTestSupport.pickInGallery(photo);
        WebView engine = engine(web);
        String[] seen = new String[1];
        waitFor(() -> {
            String s = shadowOf(engine).getLastEvaluatedJavascript();
            return s != null && s.contains("'u1'") && (seen[0] = s) != null;
        });
        assertNotNull("the upload never answered", seen[0]);
        assertTrue(seen[0], seen[0].contains("onSuccess") && seen[0].contains("ossKey"));
        // The answer has the form ('u1','<json>'), so the substring starts 6 characters after the
        // start of 'u1',' and ends before the last '). Then \' and \\ are unescaped, in that
        // order, before parsing. For example, ('u1','{"data":{"ossKey":"k"}}') yields the key k.
        String key = new org.json.JSONObject(seen[0].substring(seen[0].indexOf("'u1','") + 6, seen[0].lastIndexOf("')"))
                .replace("\\'", "'").replace("\\\\", "\\")).getJSONObject("data").getString("ossKey");
        // The upload counts as landed only if a file exists at the bucket name plus key under the
        // store.
        assertTrue(key, new File(store, FileUploader.BUCKET_NAME + "/" + key).isFile());
    }
}
