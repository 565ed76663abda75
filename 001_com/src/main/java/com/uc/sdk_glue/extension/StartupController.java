/*
 * Drives engine start-up as a chain of named tasks queued on StartupTasks, plus work posted to the
 * launcher thread. Constructing the controller queues initAll, which queues class preloading, sets
 * up authorization and stats, touches the launcher thread, posts WebView provider setup and queues
 * the dex-ready task. The native-ready and SDK-ready stages queue their own tasks, and numbered
 * StartupTasks flags are cleared and set around stages and for low-power mode. scheduleStartup
 * posts the engine start at most once.
 */
package com.uc.sdk_glue.extension;

import android.content.Context;

import com.uc.sdk_glue.auth.AuthManager;
import com.uc.sdk_glue.stat.StatCollector;
import com.uc.webview.base.EnvInfo;
import com.uc.webview.base.Log;
import com.uc.webview.base.annotations.Reflection;
import com.uc.webview.internal.interfaces.IStartupController;

import java.util.Arrays;
import java.util.concurrent.atomic.AtomicBoolean;

import org.chromium.android_webview.x8;
import org.chromium.base.task.PostTask;

public class StartupController implements IStartupController {

    public static final int threadId = 0;

    /**
     * Set by the first scheduleStartup call; later calls see true and return.
     */
    public static final AtomicBoolean started = new AtomicBoolean(false);

    /**
     * The int argument is ignored; the no-arg constructor still queues initAll.
     */
    public StartupController(int i) {
        this();
    }

    @Override
    public final Object invoke(int id, Object[] params) {
        Log.d("SUCTRL", "invoke.case.id: " + id + " params: " + Arrays.toString(params));
        return null;
    }

    @Reflection
    public static StartupController getInstance() {
        return StartupControllerHolder.INSTANCE;
    }

    public final void initAll() {
        // Class preloading is queued as its own task instead of running inline; the remaining
        // steps run right away, in this order, on the thread running the init task.
        StartupTasks.addTask("plCls", this::preloadCoreClass);
        Context context = EnvInfo.getContext();
        AuthManager.init(context);
        StatCollector.start();
        initCoreLauncherThread();
        initWebViewProvider(context);
        onDexReady(context);
    }

    @Override
    public final void checkAuthorization(Context param1CContext, String[] param1String) {
        AuthManager.checkAuthorization(param1CContext, param1String);
    }

    @Override
    public final void checkCompatiable(String param1String1, String param1String2) {
        AuthManager.prepare();
        AuthManager.check(param1String1, param1String2);
    }

    @Override
    public final void initCoreEngine(Context context) {
        // Flag 1 is false while x8.b runs and true after it returns; if x8.b throws, the flag
        // stays false.
        StartupTasks.setFlag(1, false);
        x8.b(context);
        StartupTasks.setFlag(1, true);
        // The metrics scope is closed by try-with-resources once the post and the two task
        // registrations are done.
        try (org.chromium.base.metrics.a_2 scope = org.chromium.base.metrics.a_2.b("SUCTRL.onNR")) {
            // Prestart and then warmup run later on the launcher thread.
            LauncherThread.post(() -> {
                preStartCoreEngine(EnvInfo.getContext());
                EngineStartup.warmup();
            });
            StartupTasks.addTask("ONNR-1", NativeTasks.ON_NR);
            StartupTasks.addTask("ONNR-2", new OnNativeReadyTask(this));
        } catch (Exception e) {
        }
    }

    @Override
    public final void initCoreLauncherThread() {
        // reading the field initializes LauncherThread
        @SuppressWarnings("unused")
        int id = LauncherThread.id;
    }

    @Override
    public final void initIcu() {
        x8.c();
    }

    @Override
    public final void initWebViewProvider(Context context) {
        LauncherThread.post(new WebViewProviderInit(context));
    }

    @Override
    public final boolean loadCoreLibrary(Context context, String coreName) {
        // The library load result is returned, but provider setup is posted whether or not the
        // load succeeded.
        x8.a(context);
        boolean result = x8.a(coreName);
        initWebViewProvider(context);
        return result;
    }

    @Override
    public final void onDexReady(Context context) {
        x8.a(context);
        // x8.a(context) runs immediately, while the dex-ready work is only queued.
        StartupTasks.addTask("ONDR-1", new OnDexReadyTask(this, context));
    }

    @Override
    public final void onSdkReady() {
        StartupTasks.addTask("ONSR-1", new OnSdkReadyTask(this));
    }

    @Override
    public final void preStartCoreEngine(Context context) {
        // The PreStartTask is posted with zero delay to the w.a task runner; this method then
        // clears flag 2 and starts x8.a with a CoreLoadCallback.
        PreStartTask task = new PreStartTask(context);
        int id = LauncherThread.id;
        PostTask.postDelayedTask(org.chromium.content_public.browser.w.a, task, 0L);
        StartupTasks.setFlag(2, false);
        x8.a(context, new CoreLoadCallback());
    }

    @Override
    public final void preloadCoreClass() {
        // Java classes are preloaded before native ones.
        CoreClassPreloader.preloadJava();
        CoreClassPreloader.preloadNative();
    }

    public static void runInit(Runnable r) {
        StartupTasks.addTask("init", r);
    }

    public StartupController() {
        // Construction only queues initAll; nothing is initialized until StartupTasks runs the
        // init task.
        runInit(this::initAll);
    }

    public static void enableLowPowerMode() {
        // Low-power mode is only a StartupTasks flag, flag 4, which the disable method clears.
        StartupTasks.setFlag(4, true);
    }

    public static void disableLowPowerMode() {
        StartupTasks.setFlag(4, false);
    }

    /**
     * Posts the engine start once; later calls are no-ops.
     */
    public static void scheduleStartup() {
        // getAndSet makes the check and the set one atomic step, so among concurrent callers only
        // one proceeds.
        if (started.getAndSet(true)) {
            return;
        }

        // Flag 8 is cleared before EngineStartup.start is posted with zero delay to the w.a task
        // runner.
        StartupTasks.setFlag(8, false);
        Runnable runnable = EngineStartup::start;
        int id = LauncherThread.id;
        PostTask.postDelayedTask(org.chromium.content_public.browser.w.a, runnable, 0L);
    }
}
