package com.tmall.campus.ad;

import android.app.Application;

import androidx.appcompat.app.AppCompatActivity;

import com.tmall.campus.ad.enums.AdConfigNode;
import com.tmall.campus.ad.manager.AdManager;
import com.tmall.campus.ad.ubixad.splashad.manager.SplashAdManager;
import com.tmall.campus.ad.ubixad.utils.ProgramConfigUtils;
import com.tmall.campus.launcher.HotSplashActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import kotlin.coroutines.EmptyCoroutineContext;
import kotlinx.coroutines.BuildersKt;
import kotlinx.coroutines.CoroutineStart;
import kotlinx.coroutines.Dispatchers;
import kotlinx.coroutines.GlobalScope;
import kotlinx.coroutines.Job;

import static com.tmall.campus.ad.AdTestSupport.idleUntil;
import static org.junit.Assert.assertTrue;

/**
 * Hot start without an operate splash: the Taku splash of the cfHotSplash slot is preloaded while in the background; its
 * placement is served by the OPPO adapter, which the Taku stand-in loads by class name; the hot splash screen shows it until it ends.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class HotSplashTest extends AdTestSupport {

    @Before
    public void setUp() throws Exception {
        Files.write(new File(gateway.getRoot(), "mtop.tmall.campus.guide.delivering.recall.general.data.query.json").toPath(),
                ("{\"api\":\"mtop.tmall.campus.guide.delivering.recall.general.data.query\",\"v\":\"1.0\","
                        + "\"ret\":[\"SUCCESS::ok\"],\"data\":{\"resourceFrameList\":[]}}").getBytes(StandardCharsets.UTF_8));
        BuildersKt.runBlocking(EmptyCoroutineContext.INSTANCE, (scope, cont) -> AdManager.INSTANCE.getAdResourceData(cont));
    }

    @Test
    public void oppoSplashPreloadedInTheBackgroundShowsOnReturn() {
        ActivityController<AppCompatActivity> page = Robolectric.buildActivity(AppCompatActivity.class);
        page.get().setTheme(androidx.appcompat.R.style.Theme_AppCompat);
        AppCompatActivity top = page.setup().get();
        // What AdHotLaunchLifecycleCallback does when the app goes to the background.
        SplashAdManager.INSTANCE.reset();
        SplashAdManager.INSTANCE.initAdConfig(null, true, true);
        SplashAdManager.INSTANCE.loadHotSplashAd(top);
        org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));
        assertTrue(SplashAdManager.INSTANCE.adIsValid());

        HotSplashActivity hot = Robolectric.buildActivity(HotSplashActivity.class).setup().get();
        idleUntil(() -> AdTestSupport.find(hot.getWindow().getDecorView(), "Ad") != null);
        assertTrue(AdTestSupport.find(hot.getWindow().getDecorView(), "Skip") != null);
        idleUntil(hot::isFinishing);
    }

    @Test
    public void theSplitPreloadOfTheCampusSplashFollowsTheHotRules() {
        // Today's cold splashes have reached their limit of 3; the hot slot, which showHotSplashAd checks, has shown none.
        ProgramConfigUtils.INSTANCE.updatePlayCounts(AdConfigNode.CF_COLD_SPLASH.getProgramNode(), 3);
        SplashAdManager.INSTANCE.reset();
        SplashAdManager.INSTANCE.initAdConfig(null, true, false);
        Job load = BuildersKt.launch(GlobalScope.INSTANCE, Dispatchers.getMain(), CoroutineStart.DEFAULT,
                (scope, cont) -> SplashAdManager.INSTANCE.loadAd(app(), cont));
        idleUntil(load::isCompleted);
        assertTrue(SplashAdManager.INSTANCE.adIsValid());
    }
}
