package com.tmall.campus.bizwebview;

import android.app.Application;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.webkit.WebView;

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
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import kotlin.Pair;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Paths a page takes from the app's start: the route table's embedded page, the URL rules, the Mega ability bridge, bridges' answers. */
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
        ConfigKV.INSTANCE.put("forbidden_web_url", "https://bad\\.example\\.com/.*");
        List<Runnable> tasks = new ArrayList<>();
        TaskLoader.init(app).loadInto(tasks);
        for (Runnable task : tasks) {
            String name = task.getClass().getName();
            if (task instanceof BizWebViewInitJob || name.endsWith("dx.base.DxInitJob")) task.run();
        }
    }


    /** Opens the route as the app does and waits until the page's container loaded PAGE. */
    private WebViewHolder openPage(String route) throws Exception {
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
        new WVBridgeEngineDelegate(web.getMWebView()).nativeCall(method, params, token, PAGE);
        WebView engine = engine(web);
        String[] seen = new String[1];
        waitFor(() -> {
            String s = shadowOf(engine).getLastEvaluatedJavascript();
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
        settle();
        assertEquals(PAGE, web.getUrl());
        ((WVUCWebView) web.getMWebView()).navigate("tmallcampus://profile/settings");
        waitFor(() -> shadowOf(app).peekNextStartedActivity() != null);
        Intent next = shadowOf(app).getNextStartedActivity();
        assertNotNull("the app link opened nothing", next);
        assertEquals("com.tmall.campus.profile.ui.SettingsActivity", next.getComponent().getClassName());
        assertEquals(PAGE, web.getUrl());
    }

    @Test
    public void megaBridgeRunsTheAbility() throws Exception {
        WebViewHolder web = openPage("/web/open");
        new WVBridgeEngineDelegate(web.getMWebView()).nativeCall("WVMega.call",
                "{\"ability\":\"toast\",\"action\":\"show\",\"options\":\"{\\\"content\\\":\\\"saved\\\"}\"}", "m1", PAGE);
        waitFor(() -> "saved".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("saved", ShadowToast.getTextOfLatestToast());
        String unknown = call(web, "WVMega.call", "{\"ability\":\"nosuch\",\"action\":\"run\"}", "m2");
        assertTrue(unknown, unknown.contains("onFailure") && unknown.contains("404"));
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
}
