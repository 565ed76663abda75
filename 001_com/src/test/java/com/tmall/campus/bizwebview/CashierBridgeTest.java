/*
 * Drives a page's Cashier.startPay call from start to finish. The app and router are set up, a
 * user is signed in, and only the web container tasks from the start's task list run. A page is
 * then opened through /web/open, and the test waits until its view is attached and showing PAGE.
 * The bridge call fires with token p1, the started checkout intent is checked and its activity
 * built, and the test waits for the engine to evaluate the script answering p1, which must carry
 * onFailure and 6001.
 */
package com.tmall.campus.bizwebview;

import android.app.Application;
import android.content.Intent;
import android.webkit.WebView;

import com.tmall.campus.cashier.CashierActivity;
import com.tmall.campus.home.HomeTestSupport;
import com.tmall.campus.webview.WVBridgeEngineDelegate;
import com.tmall.campus.webview.base.WebViewActivity;
import com.tmall.campus.webview.holder.WebViewHolder;
import com.tmall.ighw.wireless.task.runtime.TaskLoader;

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

/** A page's Cashier.startPay opens the checkout (/base/cashier); the pay stand-in answers unpaid and the page hears the failure. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class CashierBridgeTest extends HomeTestSupport {
    private static final String PAGE = "https://m.campus.example.com/order.html";


    @Test
    public void startPayOpensTheCheckoutAndReportsAnUnpaidOrder() throws Exception {
        Application app = app();
        com.tmall.campus.utils.AppInfo.INSTANCE.initBaseComponent(app);
        com.didi.drouter.api.DRouter.init(app);
        start();
        signIn(app);
        // The start's whole task list is loaded, but only the BizWebViewInitJob instances in it
        // are run, so no other start-up task runs in this test.
        List<Runnable> tasks = new ArrayList<>();
        TaskLoader.init(app).loadInto(tasks);
        for (Runnable task : tasks) {
            if (task instanceof BizWebViewInitJob) task.run();
        }
        Intent intent = open("/web/open", new Pair<>("url", PAGE));
        WebViewActivity page = (WebViewActivity) Robolectric.buildActivity(
                Class.forName(intent.getComponent().getClassName()).asSubclass(WebViewActivity.class), intent).setup().get();
        waitFor(() -> page.getWebViewFragment().getWebView().getParent() != null
                && PAGE.equals(page.getWebViewFragment().getWebView().getUrl()));
        WebViewHolder web = page.getWebViewFragment().getWebView();

        // The order ids and site go in as the call's JSON params, and the answer is later found by
        // the quoted token 'p1'.
        new WVBridgeEngineDelegate(web.getMWebView()).nativeCall("Cashier.startPay",
                "{\"bizOrderIds\":[\"3300001\"],\"userSite\":\"CAMPUS\"}", "p1", PAGE);
        // peekNextStartedActivity leaves the intent in the shadow's queue, so the
        // getNextStartedActivity call below still returns it.
        waitFor(() -> shadowOf(app).peekNextStartedActivity() != null);
        Intent checkout = shadowOf(app).getNextStartedActivity();
        assertNotNull("startPay opened no checkout", checkout);
        assertEquals(CashierActivity.class.getName(), checkout.getComponent().getClassName());
        // The checkout screen runs only once it is built and set up here, and the answer to p1 is
        // awaited only after that.
        Robolectric.buildActivity(CashierActivity.class, checkout).setup();
        WebView engine = engine(web);
        // A one-slot holder is needed because the lambda cannot assign a local. The assignment
        // sits last in the && chain, so seen[0] is set only to a non-null script that names 'p1'.
        String[] seen = new String[1];
        waitFor(() -> {
            String s = shadowOf(engine).getLastEvaluatedJavascript();
            return s != null && s.contains("'p1'") && (seen[0] = s) != null;
        });
        assertNotNull("the page heard no answer", seen[0]);
        assertTrue(seen[0], seen[0].contains("onFailure") && seen[0].contains("6001"));
    }
}
