package com.tmall.campus.community;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.taobao.login4android.Login;
import com.tmall.campus.apicenter.APICenter;
import com.tmall.campus.apicenter.ApiCenterInitJob;
import com.tmall.campus.route.RouterInitJob;
import com.tmall.campus.user.UserCenter;
import com.tmall.campus.user.UserInitJob;
import com.tmall.campus.utils.AppInfo;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Start-up jobs, sign-in and waits shared by the community part's job tests. */
public final class CommunityJobs {
    private static File gateway;

    private CommunityJobs() {
    }

    /** The shipped backend answers in a fresh folder (its requests.log is this test's), then the start jobs. */
    public static Application start(File gateway) throws Exception {
        for (File f : new File("../stubs/data/mtop").listFiles()) {
            if (f.getName().endsWith(".json")) {
                Files.copy(f.toPath(), new File(gateway, f.getName()).toPath());
            }
        }
        System.setProperty("mtop.responses.dir", gateway.getPath());
        CommunityJobs.gateway = gateway;
        Application app = RuntimeEnvironment.getApplication();
        AppInfo.INSTANCE.setAppContext(app);
        com.tencent.mmkv.MMKV.initialize(app);
        new RouterInitJob().run();
        if (APICenter.INSTANCE == null) {
            new ApiCenterInitJob().run();
        }
        new UserInitJob().run();
        idleUntil(() -> UserCenter.INSTANCE.isSDKInited());
        return app;
    }

    /** Signs in the configured account through the sign-in stand-in. */
    public static void signIn() {
        Login.signIn("13800000000");
        idleUntil(UserCenter.INSTANCE::isLoginSync);
        settle();
    }

    /** Runs the main looper and lets background work go on until done holds (10 s at most). */
    public static void idleUntil(BooleanSupplier done) {
        for (int i = 0; i < 100 && !done.getAsBoolean(); i++) {
            step();
        }
        assertTrue("timed out; requests:\n" + (gateway == null ? "" : requests(gateway)), done.getAsBoolean());
    }

    /** Runs the main looper and background work for about a second. */
    public static void settle() {
        for (int i = 0; i < 10; i++) {
            step();
        }
    }

    private static void step() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        try {
            Thread.sleep(50);
        } catch (InterruptedException e) {
            throw new RuntimeException(e);
        }
    }

    /** Whether a shown text view under view holds text. */
    public static boolean shows(View view, String text) {
        if (view instanceof TextView && view.isShown() && ((TextView) view).getText().toString().contains(text)) {
            return true;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (shows(((ViewGroup) view).getChildAt(i), text)) {
                    return true;
                }
            }
        }
        return false;
    }

    /** A plain themed screen to host a fragment. */
    public static androidx.appcompat.app.AppCompatActivity host() {
        org.robolectric.android.controller.ActivityController<androidx.appcompat.app.AppCompatActivity> page =
                Robolectric.buildActivity(androidx.appcompat.app.AppCompatActivity.class);
        page.get().setTheme(com.tmall.campus.R.style.CampusTheme);
        return page.setup().get();
    }

    @SuppressWarnings("unchecked")
    public static <T extends Activity> T show(Intent intent) throws Exception {
        Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        Activity activity = Robolectric.buildActivity(type, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return (T) activity;
    }

    public static String requests(File gateway) {
        try {
            return new String(Files.readAllBytes(new File(gateway, "requests.log").toPath()), StandardCharsets.UTF_8);
        } catch (Exception e) {
            return "";
        }
    }
}
