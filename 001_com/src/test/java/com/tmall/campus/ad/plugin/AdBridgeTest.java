package com.tmall.campus.ad.plugin;

import android.app.Application;
import android.taobao.windvane.jsbridge.WVCallBackContext;
import android.taobao.windvane.webview.IWVWebView;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;

import com.tmall.campus.ad.AdTestSupport;
import com.tmall.campus.home.HomeTestSupport;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import static org.junit.Assert.assertTrue;

/** A page asks the AdBridge for the rewarded video: it plays (placeholder) and the page hears reward verified, then closed. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class AdBridgeTest extends AdTestSupport {
    private final List<String> scripts = new CopyOnWriteArrayList<>();
    private AppCompatActivity page;

    /** Opens a page whose web view records the scripts it runs, and a bridge call from it with token and action. */
    private WVCallBackContext bridgeCall(String token, String action) {
        ActivityController<AppCompatActivity> controller = Robolectric.buildActivity(AppCompatActivity.class);
        controller.get().setTheme(androidx.appcompat.R.style.Theme_AppCompat);
        page = controller.setup().get();
        IWVWebView webView = HomeTestSupport.bridgeView(page, scripts);
        return new WVCallBackContext(webView, token, "AdBridge", action);
    }

    @Test
    public void getIncentiveAdAnswersRewardVerified() {
        WVCallBackContext callback = bridgeCall("tok-7", "getIncentiveAd");
        assertTrue(new AdBridge().execute("getIncentiveAd", "{\"programNode\":\"flowerTaskCenter\"}", callback));
        AdTestSupport.idleUntil(() -> !scripts.isEmpty());
        String reward = scripts.get(0);
        assertTrue(reward, reward.contains("onSuccess") && reward.contains("tok-7") && reward.contains("\"result\":true"));
        View close = AdTestSupport.find(page.getWindow().getDecorView(), "x");
        assertTrue("no close button on the played ad", close != null);
        close.performClick();
        AdTestSupport.idleUntil(() -> scripts.size() >= 2);
    }

    /** A page asks for the interstitial of a slot that has no ad: it hears an error, not silence. */
    @Test
    public void getInsertAdResourceWithoutAnAdAnswersAnError() {
        WVCallBackContext callback = bridgeCall("tok-8", "getInsertAdResource");
        assertTrue(new AdBridge().execute("getInsertAdResource", "{\"node\":\"noSuchSlot\",\"programNode\":\"noSuchSlot\"}", callback));
        AdTestSupport.idleUntil(() -> !scripts.isEmpty());
        assertTrue(scripts.get(0), scripts.get(0).contains("onFailure") && scripts.get(0).contains("tok-8"));
    }
}
