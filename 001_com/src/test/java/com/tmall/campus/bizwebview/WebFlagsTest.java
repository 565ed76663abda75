/*
 * Opens a page through /web/open whose URL carries useNativeStack=true and hideNavigator=true,
 * after running only the web container tasks. Right after setup, the container must have chosen
 * the root browser fragment and hidden the title bar. A link to the same path with another query
 * must then load in place without starting a screen. A link to another path must start a new
 * screen and leave the page on its tab=2 URL.
 */
package com.tmall.campus.bizwebview;

import android.app.Application;
import android.content.Intent;
import android.view.View;

import com.tmall.campus.home.HomeTestSupport;
import com.tmall.campus.webview.base.RootBrowserFragment;
import com.tmall.campus.webview.base.WebViewActivity;
import com.tmall.campus.webview.holder.WebViewHolder;
import com.tmall.ighw.wireless.task.runtime.TaskLoader;

import android.taobao.windvane.extra.uc.WVUCWebView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

import kotlin.Pair;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Query flags of the full-screen page: useNativeStack keeps the page on its root URL (the tab-root fragment), hideNavigator hides the title bar. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class WebFlagsTest extends HomeTestSupport {
    private static final String PAGE = "https://m.campus.example.com/mall.html?useNativeStack=true&hideNavigator=true";

    @Test
    public void nativeStackPageOpensOtherPagesAnewAndHidesItsBar() throws Exception {
        Application app = app();
        com.tmall.campus.utils.AppInfo.INSTANCE.initBaseComponent(app);
        com.didi.drouter.api.DRouter.init(app);
        start();
        List<Runnable> tasks = new ArrayList<>();
        TaskLoader.init(app).loadInto(tasks);
        for (Runnable task : tasks) {
            if (task instanceof BizWebViewInitJob) task.run();
        }
        Intent intent = open("/web/open", new Pair<>("url", PAGE));
        WebViewActivity page = (WebViewActivity) Robolectric.buildActivity(
                Class.forName(intent.getComponent().getClassName()).asSubclass(WebViewActivity.class), intent).setup().get();
        // Checked right after setup, before any load wait, so both choices must be made when the
        // screen is created.
        assertTrue(page.getWebViewFragment() instanceof RootBrowserFragment);
        assertEquals(View.GONE, page.findViewById(com.tmall.campus.webview.R.id.title_bar).getVisibility());
        waitFor(() -> page.getWebViewFragment().getWebView().getParent() != null
                && PAGE.equals(page.getWebViewFragment().getWebView().getUrl()));
        WebViewHolder web = page.getWebViewFragment().getWebView();

        ((WVUCWebView) web.getMWebView()).navigate("https://m.campus.example.com/mall.html?tab=2");
        // Same path mall.html but with tab=2 instead of the flags, so this counts as the same
        // page.
        waitFor(() -> web.getUrl().contains("tab=2"));
        assertNotNull("the same page with other query should load in place", web.getUrl());
        assertTrue(web.getUrl(), web.getUrl().contains("tab=2"));
        // peekNextStartedActivity leaves the queue untouched, so an empty queue here means the
        // in-place load started no screen.
        assertEquals(null, shadowOf(app).peekNextStartedActivity());
        ((WVUCWebView) web.getMWebView()).navigate("https://m.campus.example.com/item.html");
        waitFor(() -> shadowOf(app).peekNextStartedActivity() != null);
        Intent next = shadowOf(app).getNextStartedActivity();
        assertNotNull("another page did not open anew", next);
        // toUri(0) flattens the intent, extras included, so the new page's URL shows up whichever
        // extra holds it.
        assertTrue(next.toUri(0), next.toUri(0).contains("item.html"));
        // The original page keeps its tab=2 URL instead of following the link.
        assertTrue(web.getUrl(), web.getUrl().contains("tab=2"));
    }
}
