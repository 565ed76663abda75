/*
 * Registers PushLifeCycleCallback with the app lifecycle, turns system notifications off and marks
 * them as already checked. It then moves one AppCompatActivity from a cold start through the
 * background and back to the foreground twice. The number of NormalConfirmDialog fragments is
 * expected to be 0 after the cold start, 1 after the first return and still 1 after the second
 * return on the same day.
 */
package com.tmall.campus.launcher.push;

import android.app.Application;
import android.app.NotificationManager;
import android.content.Context;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import com.tmall.campus.push.NotificationUtils;
import com.tmall.campus.ui.widget.dialog.NormalConfirmDialog;
import com.tmall.campus.utils.ActivityStack;
import com.tmall.campus.utils.AppInfo;
import com.tmall.campus.utils.AppLifecycle;
import com.tmall.campus.utils.kv.KVPreferences;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import static com.tmall.campus.home.HomeTestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** Push, the foreground re-check: with notifications off, coming to the foreground shows the notification guide once a day. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class PushForegroundTest {

    /**
     * Counts NormalConfirmDialog fragments in the activity's fragment manager and ignores
     * fragments of any other type; it gives 0 when none are attached.
     */
    private static int guides(AppCompatActivity screen) {
        int n = 0;
        for (Fragment f : screen.getSupportFragmentManager().getFragments()) {
            if (f instanceof NormalConfirmDialog) n++;
        }
        return n;
    }

    @Test
    public void foregroundShowsTheNotificationGuideOnceADay() throws Exception {
        Application app = app();
        // The base component, the activity stack and the callback are set up before the activity
        // is built, so its lifecycle is seen from the first create.
        AppInfo.INSTANCE.initBaseComponent(app);
        ActivityStack.INSTANCE.init(app);
        AppLifecycle.INSTANCE.registerAppLifecycleCallback(new PushLifeCycleCallback());
        shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).setNotificationsEnabled(false);
        // an earlier day already noted that notifications are off
        KVPreferences.INSTANCE.putBoolean(NotificationUtils.KEY_NOTIFICATION_CHECKED, true);

        ActivityController<AppCompatActivity> screen = Robolectric.buildActivity(AppCompatActivity.class);
        // The theme is set before setup because an AppCompatActivity needs an AppCompat theme by
        // the time it is created.
        screen.get().setTheme(com.tmall.campus.R.style.CampusTheme);
        AppCompatActivity activity = screen.setup().get();
        settle();
        assertEquals("the cold start is no foreground switch", 0, guides(activity));

        // Pause and stop send the app to the background; the start and resume that follow are the
        // foreground switch the callback reacts to.
        screen.pause().stop();
        screen.start().resume();
        // The guide can appear after posted work, so the test waits for it before checking the
        // exact count.
        waitFor(() -> guides(activity) > 0);
        assertEquals("no notification guide", 1, guides(activity));

        // back from the background the same day: no second guide
        screen.pause().stop();
        screen.start().resume();
        settle();
        assertEquals(1, guides(activity));
    }
}
