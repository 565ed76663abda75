package com.tmall.campus.home;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.taobao.windvane.webview.IWVWebView;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.luck.picture.lib.entity.LocalMedia;
import com.luck.picture.lib.config.SelectorProviders;
import com.taobao.login4android.Login;
import com.tmall.campus.apicenter.APICenter;
import com.tmall.campus.apicenter.ApiCenterInitJob;
import com.tmall.campus.route.Router;
import com.tmall.campus.route.RouterInitJob;
import com.tmall.campus.utils.AppInfo;

import org.junit.After;
import org.junit.Rule;
import org.junit.rules.TemporaryFolder;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Proxy;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collection;
import java.util.function.BooleanSupplier;

import kotlin.Pair;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Set-up shared by the app's tests: a private backend folder (a test extending this class gets one
 * as gateway, dropped with its setting after the test), the app's launch jobs, sign-in, waiting, views.
 */
public class HomeTestSupport {
    /** The test's backend folder: the mtop stand-in answers from it and logs the requests there. */
    @Rule
    public TemporaryFolder gateway = new TemporaryFolder();

    protected HomeTestSupport() {
    }

    @After
    public void clearGateway() {
        System.clearProperty("mtop.responses.dir");
        System.clearProperty("oss.store.dir");
    }

    /** Copies the named answers (<api>.json) from a data folder into the test's backend folder and points the mtop stand-in at it. */
    public static void answers(File gateway, String folder, String... apis) throws IOException {
        for (String api : apis) {
            Files.copy(new File(folder, api + ".json").toPath(), new File(gateway, api + ".json").toPath(),
                    StandardCopyOption.REPLACE_EXISTING);
        }
        System.setProperty("mtop.responses.dir", gateway.getPath());
    }

    /** Copies all the shipped answers (stubs/data/mtop) into the backend folder (its requests.log is the test's) and points the mtop stand-in at it; uploads land there too. */
    public static File answers(File gateway) throws IOException {
        System.setProperty("oss.store.dir", new File(gateway, "oss").getPath());
        for (File f : new File("../stubs/data/mtop").listFiles((dir, name) -> name.endsWith(".json"))) {
            Files.copy(f.toPath(), new File(gateway, f.getName()).toPath(), StandardCopyOption.REPLACE_EXISTING);
        }
        System.setProperty("mtop.responses.dir", gateway.getPath());
        return gateway;
    }

    /** What CampusApp sets up first: the app context and the KV store. */
    public static Application app() {
        Application app = RuntimeEnvironment.getApplication();
        AppInfo.INSTANCE.setAppContext(app);
        com.tencent.mmkv.MMKV.initialize(app);
        return app;
    }

    /** The network client's launch job (APICenter keeps its instance for the JVM). */
    public static void network() {
        if (APICenter.INSTANCE == null) {
            new ApiCenterInitJob().run();
        }
    }

    /** The launch jobs the screens rest on: app context, KV store, router, network client. */
    public static Application start() {
        Application app = app();
        new RouterInitJob().run();
        network();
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

    /** Builds the screen an intent starts. */
    @SuppressWarnings("unchecked")
    public static <T extends Activity> T show(Intent intent) throws Exception {
        Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        Activity activity = Robolectric.buildActivity(type, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return (T) activity;
    }

    /** A plain themed screen to host a fragment or to start routes from. */
    public static AppCompatActivity page() {
        ActivityController<AppCompatActivity> page = Robolectric.buildActivity(AppCompatActivity.class);
        page.get().setTheme(com.tmall.campus.R.style.CampusTheme);
        return page.setup().get();
    }

    /** Runs the main looper (letting background calls finish) until the condition holds, for up to 15 s. */
    public static void waitFor(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 300 && !condition.getAsBoolean(); i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(50);
        }
        ShadowLooper.idleMainLooper();
    }

    /** One step: the main looper runs 100 ms of its time on, background work gets 50 ms. */
    public static void step() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        try {
            Thread.sleep(50);
        } catch (InterruptedException e) {
            throw new RuntimeException(e);
        }
    }

    /** Steps until done holds (20 s of the looper's time at most); whether it holds. */
    public static boolean idle(BooleanSupplier done) {
        for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
            step();
        }
        return done.getAsBoolean();
    }

    public static void idleUntil(BooleanSupplier done) {
        assertTrue("timed out", idle(done));
    }

    /** Runs the main looper and background work for about a second. */
    public static void settle() {
        for (int i = 0; i < 10; i++) {
            step();
        }
    }

    /** The shown text view whose text is text, under view (null if none). */
    public static View find(View view, String text) {
        if (view instanceof TextView && view.isShown() && text.contentEquals(((TextView) view).getText())) {
            return view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View hit = find(((ViewGroup) view).getChildAt(i), text);
            if (hit != null) return hit;
        }
        return null;
    }

    public static boolean shows(View view, String text) {
        return find(view, text) != null;
    }

    /** A file's text ("" if there is none). */
    public static String read(File file) {
        try {
            return new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
        } catch (IOException e) {
            return "";
        }
    }

    public static String requests(File gateway) {
        return read(new File(gateway, "requests.log"));
    }

    /** The web view inside a page's view tree (depth first), or null. */
    public static WebView engine(View v) {
        if (v instanceof WebView) return (WebView) v;
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            WebView w = engine(((ViewGroup) v).getChildAt(i));
            if (w != null) return w;
        }
        return null;
    }

    /** A page's web view for a JS bridge: runs posted work at once, gives the page as its context and adds each script it is asked to run to scripts. */
    public static IWVWebView bridgeView(Context page, Collection<String> scripts) {
        return (IWVWebView) Proxy.newProxyInstance(HomeTestSupport.class.getClassLoader(), new Class<?>[]{IWVWebView.class},
                (proxy, method, args) -> {
                    switch (method.getName()) {
                        case "_post": ((Runnable) args[0]).run(); return true;
                        case "evaluateJavascript": scripts.add((String) args[0]); return null;
                        case "getContext": case "_getContext": return page;
                        default: return method.getReturnType() == boolean.class ? false : null;
                    }
                });
    }

    /** The picture selector's gallery hands the user's pick (one JPEG) to the result listener it was given. */
    public static void pickInGallery(File photo) {
        LocalMedia media = new LocalMedia();
        media.setPath(photo.getAbsolutePath());
        media.setRealPath(photo.getAbsolutePath());
        media.setMimeType("image/jpeg");
        ArrayList<LocalMedia> pick = new ArrayList<>();
        pick.add(media);
        SelectorProviders.getInstance().getSelectorConfig().onResultCallListener.onResult(pick);
    }
}
