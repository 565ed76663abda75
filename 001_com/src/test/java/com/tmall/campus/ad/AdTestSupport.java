package com.tmall.campus.ad;

import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.sun.net.httpserver.HttpServer;
import com.tencent.mmkv.MMKV;
import com.tmall.campus.apicenter.APICenter;
import com.tmall.campus.apicenter.ApiCenterInitJob;
import com.tmall.campus.launcher.job.AdInitJob;
import com.tmall.campus.route.RouterInitJob;
import com.tmall.campus.utils.AppInfo;
import com.tmall.campus.utils.kv.KVPreferences;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.rules.TemporaryFolder;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Base64;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The ads tests' shared start: the backend folder (the shipped answers, their images on a local host) and the app's start jobs. */
public class AdTestSupport {
    @Rule
    public TemporaryFolder gateway = new TemporaryFolder();

    @Before
    public void startApp() throws Exception {
        start(gateway.getRoot());
    }

    @After
    public void stopApp() {
        System.clearProperty("mtop.responses.dir");
    }

    public static final byte[] PNG = Base64.getDecoder().decode(
            "iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAYAAAAfFcSJAAAADUlEQVR42mNkYPhfDwAChwGA60e6kgAAAABJRU5ErkJggg==");
    public static HttpServer images;
    /** The paths (with queries) the local host was asked for: images and monitoring pings. */
    public static final List<String> hits = new CopyOnWriteArrayList<>();

    public static String host() {
        return "http://" + images.getAddress().getHostString() + ":" + images.getAddress().getPort();
    }

    /** Copies the shipped mtop answers into dir (image URLs on the local host) and runs the app's ad start jobs. */
    public static void start(File dir) throws Exception {
        if (images == null) {
            images = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
            images.createContext("/", ex -> {
                hits.add(ex.getRequestURI().toString());
                ex.sendResponseHeaders(200, PNG.length);
                ex.getResponseBody().write(PNG);
                ex.close();
            });
            images.start();
        }
        for (File f : new File("../stubs/data/mtop").listFiles((d, n) -> n.endsWith(".json"))) {
            String json = new String(Files.readAllBytes(f.toPath()), StandardCharsets.UTF_8);
            Files.write(new File(dir, f.getName()).toPath(),
                    json.replace("https://img.example.invalid", host()).getBytes(StandardCharsets.UTF_8));
        }
        System.setProperty("mtop.responses.dir", dir.getPath());
        AppInfo.INSTANCE.setAppContext(RuntimeEnvironment.getApplication());
        AppInfo.INSTANCE.initBaseComponent(RuntimeEnvironment.getApplication());
        MMKV.initialize(RuntimeEnvironment.getApplication());
        MMKV.defaultMMKV().clearAll();
        if (APICenter.INSTANCE == null) {
            new ApiCenterInitJob().run();
        }
        new RouterInitJob().run();
        new CampusAdInitJob().run();
        new AdInitJob().run();
        idleUntil(() -> !KVPreferences.INSTANCE.getStringValue("ad_config", "").isEmpty());
    }

    public static void idleUntil(BooleanSupplier done) {
        for (int i = 0; i < 150 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            try { Thread.sleep(20); } catch (InterruptedException e) { throw new RuntimeException(e); }
        }
        assertTrue("timed out", done.getAsBoolean());
    }

    /** The shown text view whose text is text, under v. */
    public static View find(View v, String text) {
        if (v instanceof TextView && v.isShown() && text.contentEquals(((TextView) v).getText())) return v;
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            View hit = find(((ViewGroup) v).getChildAt(i), text);
            if (hit != null) return hit;
        }
        return null;
    }

    public static String requests(File dir) throws Exception {
        return new String(Files.readAllBytes(new File(dir, "requests.log").toPath()), StandardCharsets.UTF_8);
    }
}
