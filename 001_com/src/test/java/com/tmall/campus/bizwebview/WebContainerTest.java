/*
 * Runs the web container job from the app's task list and checks what an opened page can do: store
 * and read back values, get answers from the gateway and open-API bridges, open app, web and
 * settings routes through Navigator.open, follow redirect rules and hear pass-through pushes.
 * setUp puts Base64-encoded redirect and open-API rule lists into config, then runs the router job
 * and the container job. openPage starts the page through the web route and waits until it has
 * loaded PAGE. Each bridge call carries a token, and script waits until the engine's last
 * evaluated JavaScript names that token, which is how every answer is read.
 */
package com.tmall.campus.bizwebview;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;
import android.webkit.WebView;

import com.didi.drouter.api.DRouter;
import com.tmall.campus.bizwebview.ui.CampusWebActivity;
import com.tmall.campus.community.CommunityTestSupport;
import com.tmall.campus.configcenter.ConfigKV;
import com.tmall.campus.push.protocol.MessageInfo;
import com.tmall.campus.push.protocol.ProtocolMessageReceiver;
import com.tmall.campus.route.RouterExtensionsKt;
import com.tmall.campus.route.RouterInitJob;
import com.tmall.campus.utils.AppInfo;
import com.tmall.campus.webview.WVBridgeEngineDelegate;
import com.tmall.campus.webview.holder.WebViewHolder;
import com.tmall.ighw.wireless.task.runtime.TaskLoader;

import android.taobao.windvane.extra.uc.WVUCWebView;
import android.taobao.windvane.jsbridge.WVBridgeEngine;
import com.tmall.campus.home.HomeTestSupport;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;
import java.util.function.Supplier;

import static com.tmall.campus.home.HomeTestSupport.engine;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The web container job from the app's task list: a page opened by route, its bridges, URL rules and pushes. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class WebContainerTest extends HomeTestSupport {
    private static final String PAGE = "https://m.campus.example.com/page.html";
    /**
     * Set in setUp before each test; openPage and the started-activity checks read it.
     */
    private Application app;

    @Before
    public void setUp() {
        app = HomeTestSupport.app();
        AppInfo.INSTANCE.initBaseComponent(app);
        DRouter.init(app);
        String rules = "[{\"rule\":\"https://old\\\\.example\\\\.com/.*\",\"target\":\"https://new.example.com/b\"}]";
        // Stored as Base64 of the UTF-8 JSON text; redirectRuleSendsAMatchingLinkToItsTarget
        // relies on this rule.
        ConfigKV.INSTANCE.put("web_redirect_rules", Base64.getEncoder().encodeToString(rules.getBytes(StandardCharsets.UTF_8)));
        // Lists only CampusOpenAPI.closePage for pages on m.campus.example.com, so
        // openApiAnswersOnlyWhatTheWhitelistAllowsThePage expects the unlisted openSystemBrowser
        // to be refused.
        String openApi = "[{\"domain\":\"https://m\\\\.campus\\\\.example\\\\.com/.*\",\"api\":\"CampusOpenAPI\\\\.closePage\"}]";
        ConfigKV.INSTANCE.put("open_api_rules", Base64.getEncoder().encodeToString(openApi.getBytes(StandardCharsets.UTF_8)));
        new RouterInitJob().run();
        List<Runnable> tasks = new ArrayList<>();
        TaskLoader.init(app).loadInto(tasks);
        // The job is picked by type from the loaded list. The assertion fails setUp if the list
        // holds none, and if it holds several, the last one found runs.
        Runnable job = null;
        for (Runnable task : tasks) {
            if (task instanceof BizWebViewInitJob) job = task;
        }
        assertNotNull("the web container job is not in the start's task list", job);
        job.run();
    }

    /**
     * Polls up to 300 times. Each round drains the main looper so posted work runs, then returns
     * the value if it is non-null and not Boolean.FALSE, or else sleeps 10 ms. A supplier
     * returning false keeps the loop going, so a boolean condition can be awaited as well as a
     * value. After about 3 s of sleeps it gives up with null, which callers turn into an
     * assertNotNull failure.
     */
    private static <T> T await(Supplier<T> value) throws InterruptedException {
        for (int i = 0; i < 300; i++) {
            ShadowLooper.idleMainLooper();
            T v = value.get();
            if (v != null && !Boolean.FALSE.equals(v)) return v;
            Thread.sleep(10);
        }
        return null;
    }


    /** Opens the page the way the app does (route /web/open) and waits until the container loaded it. */
    private WebViewHolder openPage() throws InterruptedException {
        RouterExtensionsKt.openWebViewUrlIn(app, PAGE);
        // Runs the posted start so the shadow application records it. getNextStartedActivity then
        // removes it from that queue, so later reads see only screens that the page itself
        // started.
        ShadowLooper.idleMainLooper();
        Intent started = shadowOf(app).getNextStartedActivity();
        assertNotNull("no screen was started", started);
        assertEquals(CampusWebActivity.class.getName(), started.getComponent().getClassName());
        CampusWebActivity page = Robolectric.buildActivity(CampusWebActivity.class, started).setup().get();
        // The holder is returned only once it has a parent, that is, once it has joined the page's
        // view tree.
        WebViewHolder web = await(() -> page.getWebViewFragment().getWebView().getParent() != null
                ? page.getWebViewFragment().getWebView() : null);
        assertNotNull("the web view never joined the page", web);
        // A second wait, for the holder to report PAGE as its URL; an attached view alone is not
        // enough for the tests that follow.
        assertEquals(PAGE, await(() -> PAGE.equals(web.getUrl()) ? web.getUrl() : null));
        return web;
    }

    /** What the page's engine was last asked to run, once it mentions the given text. */
    private static String script(WebViewHolder web, String text) throws InterruptedException {
        WebView engine = engine(web);
        return await(() -> {
            // Only the most recent evaluation is read, so the match must be the latest script.
            // Answers name their call's token in quotes, for example 't1'.
            String s = shadowOf(engine).getLastEvaluatedJavascript();
            return s != null && s.contains(text) ? s : null;
        });
    }

    @Test
    public void openedPageStoresAndReadsBackAValue() throws Exception {
        WebViewHolder web = openPage();
        // The engine's last loaded URL must be PAGE itself; no redirect rule applies to it.
        assertEquals(PAGE, shadowOf(engine(web)).getLastLoadedUrl());
        WVBridgeEngine bridge = new WVBridgeEngine(web.getMWebView());
        // The value is stored under token t1 and read back under t2, so distinct tokens keep the
        // two answers apart.
        bridge.nativeCall("StorageJsBridge.setStorage", "{\"key\":\"city\",\"value\":\"Hangzhou\"}", "t1", PAGE);
        assertNotNull("setStorage never answered", script(web, "'t1'"));
        assertTrue(script(web, "'t1'").contains("onSuccess"));
        bridge.nativeCall("StorageJsBridge.getStorage", "{\"key\":\"city\"}", "t2", PAGE);
        String answer = script(web, "'t2'");
        assertNotNull("getStorage never answered", answer);
        assertTrue(answer, answer.contains("onSuccess") && answer.contains("Hangzhou"));
    }

    @Test
    public void gatewayCallWithoutAnApiIsAnsweredWithAFailure() throws Exception {
        WebViewHolder web = openPage();
        // Empty params name no API, so the gateway bridge must answer t9 with onFailure.
        new WVBridgeEngineDelegate(web.getMWebView()).nativeCall("MtopWVPlugin.send", "{}", "t9", PAGE);
        String answer = script(web, "'t9'");
        assertNotNull("the gateway call was never answered", answer);
        assertTrue(answer, answer.contains("onFailure"));
    }

    /** An opened page calls Navigator.open with uri; returns the screen that it started. */
    private Intent navigatorOpen(String uri, String token) throws Exception {
        WebViewHolder web = openPage();
        // JSONObject builds the params, so any quote or backslash in uri is escaped for the
        // bridge.
        new WVBridgeEngine(web.getMWebView()).nativeCall("Navigator.open", new JSONObject().put("uri", uri).toString(), token, PAGE);
        // openPage has already taken the page's own intent from the queue, so the next started
        // activity is the one Navigator.open caused.
        return await(() -> shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void navigatorOpenWithAnAppRouteOpensThatScreen() throws Exception {
        Intent next = navigatorOpen("tmallcampus://profile/settings", "t3");
        assertNotNull("Navigator.open started nothing", next);
        assertEquals("com.tmall.campus.profile.ui.SettingsActivity", next.getComponent().getClassName());
    }

    @Test
    public void navigatorOpenOfAWebRouteOpensTheTargetWithItsQueryIntact() throws Exception {
        String target = "https://m.campus.example.com/search.html?q=a%2Bb%26c";
        // Uri.encode turns each % into %25, so the route carries q=a%252Bb%2526c. The test expects
        // a single decode to give back the target, with q reading a+b&c rather than splitting at
        // the ampersand.
        Intent next = navigatorOpen("tmallcampus://web/open?url=" + Uri.encode(target), "t7");
        assertNotNull("Navigator.open started nothing", next);
        assertEquals("a+b&c", Uri.parse(next.getStringExtra("url")).getQueryParameter("q"));
    }

    @Test
    public void navigatorOpenOfASettingsRouteWithAQueryOpensTheSettings() throws Exception {
        // The from=page query must not stop the route from resolving to the app-details screen in
        // the system settings.
        Intent next = navigatorOpen("tmallcampus://system/settings?from=page", "t8");
        assertNotNull("the settings page never opened", next);
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, next.getAction());
    }

    @Test
    public void backingOutOfTheStudentAuthPageAnswersThePage() throws Exception {
        // Prepares the gateway with the authNever student answer and signs in before the page
        // opens.
        CommunityTestSupport.start(gateway.getRoot());
        CommunityTestSupport.student(gateway.getRoot(), "authNever");
        CommunityTestSupport.signIn();
        WebViewHolder web = openPage();
        new WVBridgeEngine(web.getMWebView()).nativeCall("Navigator.open", "{\"uri\":\"tmallcampus://user/studentAuth\"}", "t6", PAGE);
        Intent auth = await(() -> shadowOf(app).getNextStartedActivity());
        assertNotNull("the student-auth page never opened", auth);
        // The auth screen is built as a web page and left with back, and the page's pending t6
        // call must then get onSuccess with unknown.
        Robolectric.buildActivity(CampusWebActivity.class, auth).setup().get().onBackPressed();
        String answer = script(web, "'t6'");
        assertNotNull("the page's call was never answered", answer);
        assertTrue(answer, answer.contains("onSuccess") && answer.contains("unknown"));
    }

    @Test
    public void redirectRuleSendsAMatchingLinkToItsTarget() throws Exception {
        WebViewHolder web = openPage();
        ((WVUCWebView) web.getMWebView()).navigate("https://old.example.com/a?x=1");
        // The matching link must end exactly on the rule's target, with its path and x=1 query
        // gone, while the non-matching link loads as given.
        assertEquals("https://new.example.com/b", await(() -> web.getUrl().startsWith("https://new") ? web.getUrl() : null));
        ((WVUCWebView) web.getMWebView()).navigate("https://other.example.com/c");
        assertEquals("https://other.example.com/c", await(() -> web.getUrl().startsWith("https://other") ? web.getUrl() : null));
    }

    @Test
    public void passThroughPushReachesTheOpenPage() throws Exception {
        WebViewHolder web = openPage();
        // Pushes come in through the app's protocol receiver; a SHARE push of another kind carries no content.
        new ProtocolMessageReceiver().onReceive(app, new Intent().putExtra("message", new MessageInfo("SHARE", "{\"subtype\":\"POST\"}")));
        new ProtocolMessageReceiver().onReceive(app, new Intent().putExtra("message", new MessageInfo("SHARE",
                "{\"subtype\":\"UNVARNISHED_TRANSMISSION\",\"content\":\"{\\\"coupon\\\":7}\"}")));
        // Waits for a script naming the subtype. The content is a JSON string escaped inside the
        // outer JSON, and coupon must appear in what the page hears.
        String event = script(web, "UNVARNISHED_TRANSMISSION");
        assertNotNull("the page heard no push", event);
        assertTrue(event, event.contains("coupon"));
    }

    @Test
    public void openApiAnswersOnlyWhatTheWhitelistAllowsThePage() throws Exception {
        WebViewHolder web = openPage();
        WVBridgeEngine bridge = new WVBridgeEngine(web.getMWebView());
        // openSystemBrowser is not listed for this domain in setUp, so it must be refused with
        // onFailure and HY_NO_PERMISSION.
        bridge.nativeCall("CampusOpenAPI.openSystemBrowser", "{\"url\":\"https://x.example.com\"}", "t4", PAGE);
        String denied = script(web, "'t4'");
        assertNotNull("openSystemBrowser never answered", denied);
        assertTrue(denied, denied.contains("onFailure") && denied.contains("HY_NO_PERMISSION"));
        bridge.nativeCall("CampusOpenAPI.closePage", "{}", "t5", PAGE);
        String closed = script(web, "'t5'");
        assertNotNull("closePage never answered", closed);
        assertTrue(closed, closed.contains("onSuccess"));
        // closePage must both answer onSuccess and finish the activity that is the web view's
        // context.
        assertTrue(((Activity) web.getContext()).isFinishing());
    }
}
