package com.tmall.campus.launcher.lifecycle;

import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import androidx.appcompat.app.AppCompatActivity;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.ProcessLifecycleOwner;
import androidx.startup.InitializationProvider;

import com.tmall.campus.ad.AdTestSupport;
import com.tmall.campus.ad.manager.AdManager;
import com.tmall.campus.ad.ubixad.splashad.manager.SplashAdManager;
import com.tmall.campus.launcher.HotSplashActivity;
import com.tmall.campus.utils.ActivityStack;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Collections;

import kotlin.coroutines.EmptyCoroutineContext;
import kotlinx.coroutines.BuildersKt;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

/**
 * Hot start: the process lifecycle (started by androidx.startup's provider, which the manifest declares) tells the app's
 * observer that the app went to the background, where the hot splash ad is preloaded, and that it came back a minute
 * later, where the hot splash screen opens.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class HotLaunchTest extends AdTestSupport {

    @Test
    public void returningToTheAppOpensTheHotSplash() throws Exception {
        Files.write(new File(gateway.getRoot(), "mtop.tmall.campus.guide.delivering.recall.general.data.query.json").toPath(),
                ("{\"api\":\"mtop.tmall.campus.guide.delivering.recall.general.data.query\",\"v\":\"1.0\","
                        + "\"ret\":[\"SUCCESS::ok\"],\"data\":{\"resourceFrameList\":[]}}").getBytes(StandardCharsets.UTF_8));
        BuildersKt.runBlocking(EmptyCoroutineContext.INSTANCE, (scope, cont) -> AdManager.INSTANCE.getAdResourceData(cont));
        Application app = RuntimeEnvironment.getApplication();
        // The process starts: the system installs the providers that the manifest declares.
        Robolectric.setupContentProvider(InitializationProvider.class);
        // What CampusApp's start does.
        ActivityStack.INSTANCE.init(app);
        ProcessLifecycleOwner.get().getLifecycle().addObserver(new AdHotLaunchLifecycleCallback(app));

        ActivityController<AppCompatActivity> page = Robolectric.buildActivity(AppCompatActivity.class);
        page.get().setTheme(androidx.appcompat.R.style.Theme_AppCompat);
        page.setup();
        assertEquals(Lifecycle.State.RESUMED, ProcessLifecycleOwner.get().getLifecycle().getCurrentState());
        // The device's task list: the app's screen on top.
        ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
        task.topActivity = page.get().getComponentName();
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setTasks(Collections.singletonList(task));

        page.pause().stop();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(Lifecycle.State.CREATED, ProcessLifecycleOwner.get().getLifecycle().getCurrentState());
        idleUntil(SplashAdManager.INSTANCE::adIsValid);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61));
        page.start().resume();
        shadowOf(Looper.getMainLooper()).idle();

        Intent next = shadowOf(page.get()).getNextStartedActivity();
        assertNotNull("no hot splash on returning", next);
        assertEquals(HotSplashActivity.class.getName(), next.getComponent().getClassName());
    }
}
