package com.tmall.campus.launcher.lifecycle;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.ProcessLifecycleOwner;

import com.tmall.campus.home.HomeTestSupport;
import com.tmall.campus.launcher.HotSplashActivity;
import com.tmall.campus.start.AppStart;
import com.tmall.campus.utils.AppLifecycle;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;
import java.util.Collections;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

/**
 * Hot start after the README's start (privacy consent in its own process, splash, main screen): the process lifecycle
 * (started by androidx.startup's provider, which the manifest declares) tells the app's observer that the app went to
 * the background when the main screen is left, where the hot splash ad is preloaded, and that it came back a minute
 * later, where the hot splash screen opens.
 */
@RunWith(RobolectricTestRunner.class)
public class HotLaunchTest {

    @Test
    public void returningToTheAppAfterTheStartOpensTheHotSplash() {
        new AppStart().start();
        ActivityController<? extends Activity> main = AppStart.top;
        assertEquals("the start went to the background and back", 0, AppLifecycle.INSTANCE.switchTimes());
        assertEquals(Lifecycle.State.RESUMED, ProcessLifecycleOwner.get().getLifecycle().getCurrentState());
        // The device's task list: the app's screen on top.
        ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
        task.topActivity = main.get().getComponentName();
        shadowOf((ActivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.ACTIVITY_SERVICE))
                .setTasks(Collections.singletonList(task));

        // Home: the app goes to the background; a minute later it comes back.
        main.pause().stop();
        HomeTestSupport.settle();
        assertEquals(Lifecycle.State.CREATED, ProcessLifecycleOwner.get().getLifecycle().getCurrentState());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61));
        main.start().resume();
        shadowOf(Looper.getMainLooper()).idle();

        Intent next = shadowOf(main.get()).getNextStartedActivity();
        assertNotNull("no hot splash on returning", next);
        assertEquals(HotSplashActivity.class.getName(), next.getComponent().getClassName());
        AppStart.show(next);
    }
}
