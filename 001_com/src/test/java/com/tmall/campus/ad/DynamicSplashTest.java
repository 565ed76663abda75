/*
 * Tests the overlay shown over the home. setUp loads the ad resources synchronously.
 * waitingOverlay builds a home activity, registers a pending splashDynamic_0 ad and a dismissal
 * listener in the companion, and attaches the overlay full-screen. After notifyHomeReady the ad is
 * expected to show with a countdown, then call the listener with a null video and route, and hide.
 * The companion's state is static, so release runs in tearDown and again before each overlay is
 * built.
 */
package com.tmall.campus.ad;

import android.app.Application;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.tmall.campus.ad.manager.AdManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import java.time.Duration;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import kotlin.Unit;
import kotlin.coroutines.EmptyCoroutineContext;
import kotlinx.coroutines.BuildersKt;

import static com.tmall.campus.ad.AdTestSupport.idleUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The home's dynamic splash overlay: a waiting splashDynamic ad shows over the home once it is ready, counts down, then hands over. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class DynamicSplashTest extends AdTestSupport {

    @Before
    public void setUp() throws Exception {
        // runBlocking makes the suspending fetch finish before any test, so the pending ad id has
        // resource data behind it.
        BuildersKt.runBlocking(EmptyCoroutineContext.INSTANCE, (scope, cont) -> AdManager.INSTANCE.getAdResourceData(cont));
    }

    @After
    public void tearDown() {
        // Clears the companion's static state so a pending ad or listener does not leak into the
        // next test.
        SplashAdContainerView.Companion.release();
    }

    private ActivityController<AppCompatActivity> page;
    private final List<String> dismissed = new CopyOnWriteArrayList<>();

    /** The home with a waiting splashDynamic overlay over its content, whose dismissals go to dismissed. */
    private SplashAdContainerView waitingOverlay() {
        page = Robolectric.buildActivity(AppCompatActivity.class);
        // The theme is set before setup, since AppCompat activities need an AppCompat theme when
        // they are created.
        page.get().setTheme(com.tmall.campus.R.style.CampusTheme);
        AppCompatActivity home = page.setup().get();
        // Released first so state left by an earlier overlay in this process cannot count.
        SplashAdContainerView.Companion.release();
        SplashAdContainerView.Companion.setPendingAdid("splashDynamic_0");
        // The lambda returns Unit because the listener is a Kotlin function type; each dismissal
        // is recorded as "video,route".
        SplashAdContainerView.Companion.setOnSplashDismissed((video, route) -> { dismissed.add(video + "," + route); return Unit.INSTANCE; });
        SplashAdContainerView overlay = new SplashAdContainerView(home);
        ((ViewGroup) home.findViewById(android.R.id.content)).addView(overlay, new ViewGroup.LayoutParams(-1, -1));
        return overlay;
    }

    @Test
    public void waitingDynamicSplashShowsWhenHomeIsReadyThenDismisses() {
        SplashAdContainerView overlay = waitingOverlay();
        assertTrue(SplashAdContainerView.Companion.hasPendingAd());
        // Until this call the ad only waits; after it the countdown view is expected to exist.
        SplashAdContainerView.Companion.notifyHomeReady();

        TextView countdown = overlay.findViewById(R.id.tv_skip_countdown);
        assertTrue(countdown != null && overlay.getVisibility() == View.VISIBLE);
        assertTrue(SplashAdContainerView.Companion.isDynamicSplashShown());
        // This overlay has no sea view, so this flag stays false.
        assertFalse(SplashAdContainerView.Companion.isDynamicSplashWithSeaView());
        idleUntil(() -> countdown.getText().toString().endsWith("跳过"));
        idleUntil(() -> !dismissed.isEmpty());
        // Both values were null and were concatenated as the text "null".
        assertEquals("null,null", dismissed.get(0));
        assertEquals(View.GONE, overlay.getVisibility());
        // After dismissal the pending ad is gone.
        assertFalse(SplashAdContainerView.Companion.hasPendingAd());
    }

    /** The user leaves the home while the splash counts down and it ends meanwhile: returning dismisses it. */
    @Test
    public void countdownEndingWhileAwayDismissesTheSplashOnReturn() {
        SplashAdContainerView overlay = waitingOverlay();
        SplashAdContainerView.Companion.notifyHomeReady();
        TextView countdown = overlay.findViewById(R.id.tv_skip_countdown);
        idleUntil(() -> countdown.getText().toString().endsWith("跳过"));

        // The countdown is expected to end during these 10 seconds while the home is paused; the
        // dismissal is waited for only after resume.
        page.pause();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        page.resume();
        idleUntil(() -> !dismissed.isEmpty());
        assertEquals(View.GONE, overlay.getVisibility());
    }
}
