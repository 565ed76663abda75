package com.tmall.campus.start;

import android.app.Activity;
import android.app.ActivityThread;
import android.app.Application;
import android.app.Dialog;
import android.app.Instrumentation;
import android.app.Service;
import android.content.ComponentName;
import android.content.ContentProvider;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;
import android.content.pm.ResolveInfo;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.room.MultiInstanceInvalidationService;

import com.google.android.material.tabs.TabLayout;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import static org.robolectric.Shadows.shadowOf;

/**
 * The app's start under Robolectric, its host here: the Application that the manifest names,
 * then the launcher activity and each screen it opens in turn (through the app's own privacy
 * hook, agreeing to the privacy consent in its own process), printing what each screen and dialog shows.
 * Run by the README's start command (main).
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {

    /** The screen on top when the start ends. */
    public static ActivityController<? extends Activity> top;
    /** The activity callbacks of the processes that the start is not in (each process's Application has its own). */
    static ArrayList<Application.ActivityLifecycleCallbacks> elsewhere = new ArrayList<>();

    public static void main(String[] args) throws Exception {
        System.setProperty("robolectric.usePreinstrumentedJars", "false");
        // exec:java runs in Maven's working directory, while the stand-ins' folders default to paths
        // relative to 001_com (../stubs/data/...): name them from where this class was built.
        File module = new File(AppStart.class.getProtectionDomain().getCodeSource().getLocation().toURI()).getParentFile().getParentFile();
        File data = new File(module.getParentFile(), "stubs/data");
        String[][] folders = {{"mtop.responses.dir", "mtop"}, {"orange.configs.dir", "orange"}, {"device.state.dir", "devices"},
                {"im.peer.dir", "im"}, {"oss.store.dir", "oss"}, {"taku.units.dir", "taku"}, {"ubix.units.dir", "ubix"}, {"amap.data.dir", "amap"}, {"security.data.dir", "security"}};
        for (String[] folder : folders) {
            if (System.getProperty(folder[0]) == null) {
                System.setProperty(folder[0], new File(data, folder[1]).getPath());
            }
        }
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
        // A device with room to spare: 64 GB of storage, half of it free.
        ShadowStatFs.registerStats(Environment.getDataDirectory(), 16_777_216, 8_388_608, 8_388_608);
        System.out.println("== Application: " + RuntimeEnvironment.getApplication().getClass().getName());
        try {
            installProviders(RuntimeEnvironment.getApplication());
            serveRoom(RuntimeEnvironment.getApplication());
            Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                    .setPackage(RuntimeEnvironment.getApplication().getPackageName());
            List<ResolveInfo> found = RuntimeEnvironment.getApplication().getPackageManager().queryIntentActivities(launch, 0);
            Intent next = new Intent().setClassName(RuntimeEnvironment.getApplication(), found.get(0).activityInfo.name);
            String process = found.get(0).activityInfo.processName;
            ActivityController<? extends Activity> leaving = null;
            for (int screen = 0; screen < 8 && next != null; screen++) {
                process = enterProcess(next, process, host, leaving);
                ActivityController<? extends Activity> shown = show(next);
                if (leaving != null && !leaving.get().isDestroyed()) {
                    leaving.stop().destroy(); // once the next screen shows, as the system takes a finished one down
                }
                top = shown;
                leaving = null;
                Activity activity = top.get();
                agree(activity);
                next = shadowOf(activity).getNextStartedActivity();
                if (next == null) {
                    next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
                }
                if (next != null && activity.getComponentName().equals(next.getComponent())) {
                    next = null; // the screen on top gets the intent itself (single task)
                }
                if (activity.isFinishing()) {
                    leaving = top.pause();
                }
            }
            if (leaving != null) {
                leaving.stop().destroy();
            }
        } finally {
            // The privacy hook swaps the process's Instrumentation; the host's own goes back.
            ReflectionHelpers.setField(thread, "mInstrumentation", host);
        }
    }

    /**
     * One JVM hosts every process of the app. A screen declared in another process (the privacy
     * consent's) starts there with no privacy hook; coming back to the main process from it starts
     * that process anew: the Application is attached and created again, as on a new process.
     * A finished screen that is leaving is taken down in its own process before the switch.
     */
    static String enterProcess(Intent intent, String from, Instrumentation host, ActivityController<? extends Activity> leaving) {
        Application app = RuntimeEnvironment.getApplication();
        String to;
        try {
            to = app.getPackageManager().getActivityInfo(intent.getComponent(), 0).processName;
        } catch (PackageManager.NameNotFoundException e) {
            return from;
        }
        if (to == null || to.equals(from)) {
            return from;
        }
        if (leaving != null) {
            leaving.stop().destroy();
        }
        System.out.println("== Process: " + to);
        ArrayList<Application.ActivityLifecycleCallbacks> here = ReflectionHelpers.getField(app, "mActivityLifecycleCallbacks");
        ReflectionHelpers.setField(app, "mActivityLifecycleCallbacks", elsewhere);
        elsewhere = here;
        ReflectionHelpers.setField(ActivityThread.currentActivityThread(), "mInstrumentation", host);
        serveRoom(app);
        if (to.equals(app.getPackageName())) {
            Context base = app.getBaseContext();
            ReflectionHelpers.setField(ContextWrapper.class, app, "mBase", null);
            ReflectionHelpers.callInstanceMethod(app, "attachBaseContext", ReflectionHelpers.ClassParameter.from(Context.class, base));
            app.onCreate();
        }
        return to;
    }

    /**
     * The content providers that the manifest declares for the main process (androidx.startup's, which starts the
     * process lifecycle, among them), installed once as the system installs them when the process starts.
     */
    @SuppressWarnings("unchecked")
    static void installProviders(Application app) {
        try {
            PackageInfo info = app.getPackageManager().getPackageInfo(app.getPackageName(),
                    PackageManager.GET_PROVIDERS | PackageManager.GET_META_DATA);
            for (ProviderInfo provider : info.providers == null ? new ProviderInfo[0] : info.providers) {
                if (provider.processName == null || provider.processName.equals(app.getPackageName())) {
                    Robolectric.buildContentProvider((Class<? extends ContentProvider>) Class.forName(provider.name)).create(provider);
                }
            }
        } catch (ReflectiveOperationException | PackageManager.NameNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Room's invalidation service (declared by the Room library) answers binds, as the system would start it. */
    static void serveRoom(Application app) {
        Service room = Robolectric.buildService(MultiInstanceInvalidationService.class).create().get();
        shadowOf(app).setComponentNameAndServiceForBindService(
                new ComponentName(app, MultiInstanceInvalidationService.class), room.onBind(new Intent()));
    }

    /** Opens one screen as the process's Instrumentation would create it, and prints its texts. */
    public static ActivityController<? extends Activity> show(Intent intent) {
        try {
            Instrumentation current = ReflectionHelpers.getField(ActivityThread.currentActivityThread(), "mInstrumentation");
            Class<? extends Activity> type = current.newActivity(AppStart.class.getClassLoader(),
                    intent.getComponent().getClassName(), intent).getClass();
            ActivityController<? extends Activity> controller = Robolectric.buildActivity(type, intent).setup();
            Activity activity = controller.get();
            idle();
            System.out.println();
            System.out.println("== Screen: " + type.getName());
            printTexts(activity.getWindow().getDecorView());
            for (Dialog dialog : ShadowDialog.getShownDialogs()) {
                if (dialog.isShowing()) {
                    System.out.println("-- Dialog:");
                    printTexts(dialog.getWindow().getDecorView());
                }
            }
            return controller;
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

    /** Eight seconds of the main thread's time, with real pauses so that background work (IO, images) can answer. */
    static void idle() {
        for (int i = 0; i < 16; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
            try {
                Thread.sleep(250);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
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

    /** A tab bar whose tabs are pictures: each tab's picture by its resource name, the selected one marked. */
    static void printTabs(TabLayout tabs) {
        StringBuilder line = new StringBuilder("   [tab bar]");
        for (int i = 0; i < tabs.getTabCount(); i++) {
            TabLayout.Tab tab = tabs.getTabAt(i);
            View custom = tab.getCustomView();
            String name = tab.getText() == null ? "" : tab.getText().toString();
            if (name.isEmpty() && custom != null) {
                name = pictures(custom);
            }
            line.append(i == tabs.getSelectedTabPosition() ? " *" : " ").append(name.isEmpty() ? "tab" + i : name);
        }
        System.out.println(line);
    }

    static String pictures(View view) {
        if (view instanceof ImageView && view.isShown() && ((ImageView) view).getDrawable() != null) {
            int id = shadowOf(((ImageView) view).getDrawable()).getCreatedFromResId();
            return id > 0 ? view.getResources().getResourceEntryName(id) : "";
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                String name = pictures(((ViewGroup) view).getChildAt(i));
                if (!name.isEmpty()) {
                    return name;
                }
            }
        }
        return "";
    }

    static void printTexts(View view) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TabLayout && ((TabLayout) view).getTabCount() > 0) {
            printTabs((TabLayout) view);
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
