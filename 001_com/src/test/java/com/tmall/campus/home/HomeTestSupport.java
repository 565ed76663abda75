package com.tmall.campus.home;

import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.taobao.login4android.Login;
import com.tmall.campus.apicenter.APICenter;
import com.tmall.campus.apicenter.ApiCenterInitJob;
import com.tmall.campus.route.Router;
import com.tmall.campus.route.RouterInitJob;
import com.tmall.campus.utils.AppInfo;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.function.BooleanSupplier;

import kotlin.Pair;

import static org.robolectric.Shadows.shadowOf;

/** Set-up shared by the home part's tests: the app's launch jobs, a private backend folder, sign-in, waiting. */
public final class HomeTestSupport {
    private HomeTestSupport() {
    }

    /** Copies the named answers (<api>.json) from a data folder into the test's backend folder and points the mtop stand-in at it. */
    public static void answers(File gateway, String folder, String... apis) throws IOException {
        for (String api : apis) {
            Files.copy(new File(folder, api + ".json").toPath(), new File(gateway, api + ".json").toPath(),
                    StandardCopyOption.REPLACE_EXISTING);
        }
        System.setProperty("mtop.responses.dir", gateway.getPath());
    }

    /** The launch jobs the screens rest on: app context, KV store, router, network client. */
    public static Application start() {
        Application app = RuntimeEnvironment.getApplication();
        AppInfo.INSTANCE.setAppContext(app);
        com.tencent.mmkv.MMKV.initialize(app);
        new RouterInitJob().run();
        if (APICenter.INSTANCE == null) {
            new ApiCenterInitJob().run();
        }
        return app;
    }

    public static void signIn(Application app) {
        Login.init(app, "test", "1.0", null, null);
        Login.signIn("");
    }

    /** Opens a route as the app does and returns the screen's intent (null if none opened). */
    @SafeVarargs
    public static Intent open(String path, Pair<String, String>... extras) throws InterruptedException {
        Application app = RuntimeEnvironment.getApplication();
        Router.INSTANCE.navigation(app, path, extras);
        waitFor(() -> shadowOf(app).peekNextStartedActivity() != null);
        return shadowOf(app).getNextStartedActivity();
    }

    /** Runs the main looper (letting background calls finish) until the condition holds, for up to 5 s. */
    public static void waitFor(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 300 && !condition.getAsBoolean(); i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(50);
        }
        ShadowLooper.idleMainLooper();
    }

    public static boolean shows(View view, String text) {
        if (view instanceof TextView && view.isShown() && text.contentEquals(((TextView) view).getText())) {
            return true;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (shows(((ViewGroup) view).getChildAt(i), text)) return true;
            }
        }
        return false;
    }

    public static String requests(File gateway) {
        try {
            File log = new File(gateway, "requests.log");
            return log.isFile() ? new String(Files.readAllBytes(log.toPath()), StandardCharsets.UTF_8) : "";
        } catch (IOException e) {
            return "";
        }
    }
}
