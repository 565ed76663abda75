/*
 * Opens the checkout activity with one order id and a route key, then pumps the main looper until
 * the recording callback is answered. The activity reaches its web caller through the callback
 * stored under that key in the route callback map, so the entry must be in place before the
 * activity is built. The test passes only when the recorded result's JSON holds both 6001 and
 * HY_FAILED.
 */
package com.tmall.campus.cashier;

import android.app.Application;
import android.content.Intent;
import android.taobao.windvane.jsbridge.WVCallBackContext;
import android.taobao.windvane.jsbridge.WVResult;
import android.taobao.windvane.webview.WVWebView;

import com.tmall.campus.home.HomeTestSupport;
import com.tmall.campus.route.WVCallbackManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.Arrays;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/** Checkout (/base/cashier): the pay SDK answers unpaid (cancelled), and the web caller hears the failure. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class CashierActivityTest {
    /**
     * Last result handed to either callback; it stays null until the activity answers, and setting
     * it ends the polling loop.
     */
    private WVResult answer;

    @Before
    public void setUp() {
        HomeTestSupport.app();
    }

    @Test
    public void unpaidOrderIsReportedToTheCaller() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Both error and success record the result, so the JSON assertion, not which callback ran,
        // decides whether the answer counts as the expected failure.
        WVCallBackContext caller = new WVCallBackContext(new WVWebView(app)) {
            @Override
            public void error(WVResult result) {
                answer = result;
            }

            @Override
            public void success(WVResult result) {
                answer = result;
            }
        };
        // what the route hands over for a web page's cashier call: order ids and the caller's key
        WVCallbackManager.INSTANCE.getRouteCallbackMap().put("cashier-test", caller);
        Intent intent = new Intent(app, CashierActivity.class)
                .putStringArrayListExtra(CashierActivity.PARAM_ORDER_ID, new ArrayList<>(Arrays.asList("3300001")))
                .putExtra(WVCallbackManager.KEY, "cashier-test");
        Robolectric.buildActivity(CashierActivity.class, intent).setup();
        // Polls at most 40 times with 50 ms sleeps, about two seconds in all, so an answer posted
        // from background work can still land; the loop stops as soon as answer is set.
        for (int i = 0; i < 40 && answer == null; i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(50);
        }
        assertNotNull("the caller got no answer", answer);
        String json = answer.toJsonString();
        assertTrue(json, json.contains("6001") && json.contains("HY_FAILED"));
    }
}
