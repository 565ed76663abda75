package com.tmall.campus.ad;

import com.sun.net.httpserver.HttpServer;
import com.tencent.mmkv.MMKV;
import com.tmall.campus.home.HomeTestSupport;
import com.tmall.campus.launcher.job.AdInitJob;
import com.tmall.campus.route.RouterInitJob;
import com.tmall.campus.utils.AppInfo;
import com.tmall.campus.utils.kv.KVPreferences;

import org.junit.Before;

import java.io.File;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Base64;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/** The ads tests' start: the backend folder (the shipped answers, their images on a local host) and the app's start jobs (the shared set-up: HomeTestSupport). */
public class AdTestSupport extends HomeTestSupport {
    @Before
    public void startApp() throws Exception {
        start(gateway.getRoot());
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
        AppInfo.INSTANCE.initBaseComponent(app());
        MMKV.defaultMMKV().clearAll();
        network();
        new RouterInitJob().run();
        new CampusAdInitJob().run();
        new AdInitJob().run();
        idleUntil(() -> !KVPreferences.INSTANCE.getStringValue("ad_config", "").isEmpty());
    }
}
