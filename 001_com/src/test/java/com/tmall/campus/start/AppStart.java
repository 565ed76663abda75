package com.tmall.campus.start;

import android.app.Activity;
import android.app.ActivityThread;
import android.app.Dialog;
import android.app.Instrumentation;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.List;

import static org.robolectric.Shadows.shadowOf;

/**
 * The app's start under Robolectric, its host here: the Application that the manifest names,
 * then the launcher activity and each screen it opens in turn (through the app's own privacy
 * hook, agreeing to the privacy consent), printing what each screen and dialog shows.
 * Run by the README's start command (main).
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {

    public static void main(String[] args) {
        System.setProperty("robolectric.usePreinstrumentedJars", "false");
        Result result = JUnitCore.runClasses(AppStart.class);
        for (Failure failure : result.getFailures()) {
            System.out.println(failure.getTrace());
        }
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @Test
    public void start() {
        ActivityThread thread = ActivityThread.currentActivityThread();
        Instrumentation host = ReflectionHelpers.getField(thread, "mInstrumentation");
        // The app's privacy hook wraps the host's Instrumentation while the app starts.
        while (host.getClass().getName().endsWith("ProxyInstrumentation")) {
            host = ReflectionHelpers.getField(host, "mInstrumentation");
        }
        System.out.println("== Application: " + RuntimeEnvironment.getApplication().getClass().getName());
        try {
            Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                    .setPackage(RuntimeEnvironment.getApplication().getPackageName());
            List<ResolveInfo> found = RuntimeEnvironment.getApplication().getPackageManager().queryIntentActivities(launch, 0);
            Intent next = new Intent().setClassName(RuntimeEnvironment.getApplication(), found.get(0).activityInfo.name);
            for (int screen = 0; screen < 8 && next != null; screen++) {
                Activity activity = show(next);
                agree(activity);
                next = shadowOf(activity).getNextStartedActivity();
                if (next == null) {
                    next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
                }
            }
        } finally {
            // The privacy hook swaps the process's Instrumentation; the host's own goes back.
            ReflectionHelpers.setField(thread, "mInstrumentation", host);
        }
    }

    /** Opens one screen as the process's Instrumentation would create it, and prints its texts. */
    static Activity show(Intent intent) {
        try {
            Instrumentation current = ReflectionHelpers.getField(ActivityThread.currentActivityThread(), "mInstrumentation");
            Class<? extends Activity> type = current.newActivity(AppStart.class.getClassLoader(),
                    intent.getComponent().getClassName(), intent).getClass();
            Activity activity = Robolectric.buildActivity(type, intent).setup().get();
            idle();
            System.out.println("== Screen: " + type.getName());
            printTexts(activity.getWindow().getDecorView());
            for (Dialog dialog : ShadowDialog.getShownDialogs()) {
                if (dialog.isShowing()) {
                    System.out.println("-- Dialog:");
                    printTexts(dialog.getWindow().getDecorView());
                }
            }
            return activity;
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Clicks the privacy consent's agree button on each step of it that is showing. */
    static void agree(Activity activity) {
        int agree = activity.getResources().getIdentifier("privacy_agree_btn", "string", activity.getPackageName());
        String text = agree == 0 ? null : activity.getString(agree);
        for (int step = 0; step < 2 && text != null; step++) {
            View button = null;
            for (Dialog dialog : ShadowDialog.getShownDialogs()) {
                if (dialog.isShowing() && button == null) {
                    button = find(dialog.getWindow().getDecorView(), text);
                }
            }
            if (button == null) {
                button = find(activity.getWindow().getDecorView(), text);
            }
            if (button == null) {
                return;
            }
            System.out.println("-> " + text);
            button.performClick();
            idle();
        }
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(8));
    }

    static View find(View view, String text) {
        if (view instanceof TextView && view.isShown() && text.contentEquals(((TextView) view).getText())) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View hit = find(((ViewGroup) view).getChildAt(i), text);
                if (hit != null) {
                    return hit;
                }
            }
        }
        return null;
    }

    static void printTexts(View view) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView) {
            CharSequence text = ((TextView) view).getText();
            if (text != null && text.toString().trim().length() > 0) {
                System.out.println("   " + text.toString().trim().replace('\n', ' '));
            }
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                printTexts(group.getChildAt(i));
            }
        }
    }
}
