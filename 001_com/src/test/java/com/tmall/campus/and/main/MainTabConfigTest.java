/*
 * Loads the main tab config through MainActivityViewModel against a gateway answer written per
 * test, recording every value the model posts. The answer carries one resource frame whose
 * planData endTime is set relative to now. A future end leaves one successful post and a cached
 * resource; a past end leaves a single null post and no cache.
 */
package com.tmall.campus.and.main;

import android.app.Application;

import com.tmall.campus.apicenter.bean.BaseResponse;
import com.tmall.campus.home.HomeTestSupport;
import com.tmall.campus.home.bean.MainTabResource;
import com.tmall.campus.utils.kv.KVPreferences;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import kotlin.coroutines.EmptyCoroutineContext;
import kotlinx.coroutines.BuildersKt;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** The main screen's tab bar config: a valid plan is kept and posted to the tab bar; an expired one falls back to the built-in tabs. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class MainTabConfigTest extends HomeTestSupport {
    /**
     * Gateway API name; the answer file is named after it with a .json suffix.
     */
    private static final String API = "mtop.tmall.campus.guide.delivering.recall.general.data.query";

    @Before
    public void setUp() {
        // Points the gateway at the inherited temporary folder where load writes its answer.
        System.setProperty("mtop.responses.dir", gateway.getRoot().getPath());
        app();
        network();
        // Removes any tab config cached by an earlier test, so getMainTabCache reflects only this
        // load.
        KVPreferences.INSTANCE.remove("main_tab_config");
    }

    private MainActivityViewModel model;
    private final List<BaseResponse<MainTabResource>> posted = new ArrayList<>();

    /**
     * endTime is epoch milliseconds, written into the JSON as a string.
     */
    private void load(long endTime) throws Exception {
        model = new MainActivityViewModel();
        // observeForever needs no lifecycle owner, so every posted value reaches the list.
        model.getMainTabResource().observeForever(posted::add);
        Files.write(new File(gateway.getRoot(), API + ".json").toPath(), ("{\"api\":\"" + API + "\",\"v\":\"1.0\",\"ret\":[\"SUCCESS::ok\"],"
                + "\"data\":{\"resourceFrameList\":[{\"resourceFrameId\":\"tab-1\",\"planData\":{\"endTime\":\"" + endTime + "\","
                + "\"home\":{\"selectUrl\":\"https://img.example.invalid/tab/home_on.png\",\"unselectUrl\":\"https://img.example.invalid/tab/home.png\"}}}]}}")
                .getBytes(StandardCharsets.UTF_8));
        // Calls the suspend function from Java by passing runBlocking's continuation; the call
        // returns once loading finishes.
        BuildersKt.runBlocking(EmptyCoroutineContext.INSTANCE, (scope, continuation) -> model.loadMainTabConfig(continuation));
        // Delivers values posted to the main looper before the assertions run.
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void validPlanIsCachedAndPosted() throws Exception {
        // 86,400,000 ms is one day after now, so the plan is still valid.
        load(System.currentTimeMillis() + 86_400_000L);
        assertEquals(1, posted.size());
        assertTrue(posted.get(0).isSuccessful());
        MainTabResource cached = BuildersKt.runBlocking(EmptyCoroutineContext.INSTANCE, (scope, continuation) -> model.getMainTabCache(continuation));
        assertEquals("https://img.example.invalid/tab/home_on.png", cached.getResourceFrameList().get(0).getPlanData().getHome().getSelectUrl());
    }

    @Test
    public void expiredPlanPostsNullForTheBuiltInTabs() throws Exception {
        // One second before now, so the plan has already expired.
        load(System.currentTimeMillis() - 1000L);
        assertEquals(Collections.singletonList(null), posted);
        assertNull(BuildersKt.runBlocking(EmptyCoroutineContext.INSTANCE, (scope, continuation) -> model.getMainTabCache(continuation)));
    }
}
