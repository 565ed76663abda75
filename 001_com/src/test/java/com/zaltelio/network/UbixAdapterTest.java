/*
 * Loads and shows a splash ad and a banner ad through the UMN API for two unit ids. Every listener
 * callback is recorded as a string in events. Each first event names the adapter class and slot,
 * which shows which adapter the unit id resolved to. The splash must then report show, click and
 * dismiss after its view is clicked. The banner must report show and then, once its "x" view is
 * clicked, dismiss, leaving the root empty.
 */
package com.zaltelio.network;

import android.app.Activity;
import android.app.Application;
import android.view.View;
import android.widget.FrameLayout;

import com.tmall.campus.ad.AdTestSupport;
import com.zaltelio.adtype.banner.api.UMNBannerAd;
import com.zaltelio.adtype.banner.api.UMNBannerParams;
import com.zaltelio.adtype.splash.api.UMNSplashAd;
import com.zaltelio.adtype.splash.api.UMNSplashParams;
import com.zaltelio.core.utils.error.ErrorInfo;
import com.zaltelio.internal.AdSourceInfo;
import com.zaltelio.internal.UMNAdListener;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import static org.junit.Assert.assertEquals;

/** The UBiX custom-network adapters in the repo (Beizi splash, JD banner), loaded by class name from the slot's unit config (stubs/data/ubix). */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class UbixAdapterTest {
    /**
     * A copy-on-write list lets the test poll and read the events while callbacks append to it.
     */
    private final List<String> events = new CopyOnWriteArrayList<>();
    private final UMNAdListener listener = new UMNAdListener() {
        // The expected text, such as BeiziSplashAdapter:beizi_splash_slot, comes from
        // AdSourceInfo's toString.
        public void onAdLoaded(AdSourceInfo info) { events.add("loaded " + info); }
        // Errors are recorded too, so a failed load shows up as the first event in the assertion
        // message instead of a timeout alone.
        public void onError(ErrorInfo error) { events.add("error " + error); }
        public void onAdShow(AdSourceInfo info) { events.add("show"); }
        public void onAdClick(AdSourceInfo info) { events.add("click"); }
        public void onAdDismiss(AdSourceInfo info) { events.add("dismiss"); }
    };

    @Test
    public void beiziSplashAndJdBannerServeThroughTheUbixHost() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        FrameLayout root = new FrameLayout(activity);
        activity.setContentView(root);

        UMNSplashAd splash = new UMNSplashAd(activity, new UMNSplashParams("ubix_beizi_splash", 1080, 1920), listener);
        splash.loadSplashAd();
        // Loading is waited on until the first callback arrives, whether it is a load or an error.
        AdTestSupport.idleUntil(() -> !events.isEmpty());
        assertEquals("loaded BeiziSplashAdapter:beizi_splash_slot", events.get(0));
        splash.showSplashAd(root);
        // The splash's view is the root's first child, and clicking it is expected to both count
        // as a click and dismiss the splash.
        root.getChildAt(0).performClick();
        // Four events: the load plus show, click and dismiss.
        AdTestSupport.idleUntil(() -> events.size() >= 4);
        // subList(1, 4) skips the load entry and fixes the order of the other three.
        assertEquals(List.of("show", "click", "dismiss"), events.subList(1, 4));

        // Cleared so that the banner's events are indexed from zero.
        events.clear();
        UMNBannerAd banner = new UMNBannerAd(activity, new UMNBannerParams("ubix_jd_banner", 1080, 300), listener);
        banner.loadAd();
        AdTestSupport.idleUntil(() -> !events.isEmpty());
        assertEquals("loaded Jd2BannerAdapter:jd_banner_slot", events.get(0));
        banner.showAd(root);
        AdTestSupport.idleUntil(() -> events.contains("show"));
        View close = AdTestSupport.find(root, "x");
        close.performClick();
        // The whole list is compared, so a click event or any extra callback from the close button
        // fails the test.
        assertEquals(List.of("loaded Jd2BannerAdapter:jd_banner_slot", "show", "dismiss"), events);
        // Dismissing must remove the banner's view from the root it was shown in.
        assertEquals(0, root.getChildCount());
    }
}
