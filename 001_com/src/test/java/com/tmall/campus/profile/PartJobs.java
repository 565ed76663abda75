package com.tmall.campus.profile;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import com.tmall.campus.apicenter.APICenter;
import com.tmall.campus.apicenter.ApiCenterInitJob;
import com.tmall.campus.route.Router;
import com.tmall.campus.route.RouterInitJob;
import com.tmall.campus.utils.AppInfo;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import kotlin.Pair;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Start-up jobs and waits shared by the profile part's job tests. */
public final class PartJobs {
    private PartJobs() {
    }

    /** The shipped backend answers in a fresh folder (its requests.log is this test's), then the start jobs. */
    public static Application start(File gateway) throws Exception {
        for (File f : new File("../stubs/data/mtop").listFiles()) {
            if (f.getName().endsWith(".json")) {
                Files.copy(f.toPath(), new File(gateway, f.getName()).toPath());
            }
        }
        System.setProperty("mtop.responses.dir", gateway.getPath());
        Application app = RuntimeEnvironment.getApplication();
        if (Boolean.getBoolean("profile.tests.log")) {
            org.robolectric.shadows.ShadowLog.stream = System.out;
        }
        AppInfo.INSTANCE.setAppContext(app);
        com.tencent.mmkv.MMKV.initialize(app);
        // the sign-in service keeps its session object across tests: each test starts signed out
        org.robolectric.util.ReflectionHelpers.setStaticField(com.taobao.login4android.session.SessionManager.class, "instance", null);
        new RouterInitJob().run();
        if (APICenter.INSTANCE == null) {
            new ApiCenterInitJob().run();
        }
        return app;
    }

    /** Runs the main looper and lets background work go on until done holds (20 s at most). */
    public static void idleUntil(BooleanSupplier done) {
        for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
        assertTrue("timed out", done.getAsBoolean());
    }

    /** Runs the main looper and background work for about a second. */
    public static void settle() {
        for (int i = 0; i < 10; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
    }

    /** Opens a route the way the app does and builds the screen it starts. */
    @SuppressWarnings("unchecked")
    public static <T extends Activity> T open(String route) throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Router.INSTANCE.navigation(app, route, new Pair[0]);
        shadowOf(Looper.getMainLooper()).idle();
        Intent started = shadowOf(app).getNextStartedActivity();
        assertNotNull("nothing started for " + route, started);
        return (T) show(started);
    }

    @SuppressWarnings("unchecked")
    public static Activity show(Intent intent) throws Exception {
        Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        Activity activity = Robolectric.buildActivity(type, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    public static String requests(File gateway) {
        try {
            return new String(Files.readAllBytes(new File(gateway, "requests.log").toPath()), "UTF-8");
        } catch (Exception e) {
            return "";
        }
    }
}
