/*
 * Sets up launch jobs, Bluetooth and location under Robolectric, opens the dorm page in the campus
 * web container and calls MeshDeviceJsBridge actions through the WindVane bridge engine, as the
 * page's script would. Each answer is read back from the last JavaScript the shadow WebView
 * evaluated, matched by its call id. For connectProxy the test plays the radio itself: it waits
 * until the app registers a scan callback and feeds it the simulated light's advertisement. The
 * calls build on one another: import the network, connect, switch on, read the status.
 */
package com.tmall.campus.mesh.plugin;

import android.Manifest;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.le.ScanRecord;
import android.bluetooth.le.ScanResult;
import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import android.os.SystemClock;
import android.taobao.windvane.jsbridge.WVBridgeEngine;
import android.webkit.WebView;

import com.belderix.sdk.nordicmesh.sim.MeshDeviceSimulator;
import com.didi.drouter.api.DRouter;
import com.google.gson.JsonObject;
import com.tmall.campus.bizwebview.BizWebViewInitJob;
import com.tmall.campus.bizwebview.ui.CampusWebActivity;
import com.tmall.campus.configcenter.ConfigKV;
import com.tmall.campus.home.HomeTestSupport;
import com.tmall.campus.route.RouterExtensionsKt;
import com.tmall.campus.route.RouterInitJob;
import com.tmall.campus.utils.AppInfo;
import com.tmall.campus.webview.holder.WebViewHolder;
import com.tmall.ighw.wireless.task.runtime.TaskLoader;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Supplier;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The dorm-light page drives the mesh through MeshDeviceJsBridge, registered by the web container's launch job:
 * import the network, link to the proxy light it finds in the air, switch a light on and read its state back, each
 * answered by the simulated lights of stubs/data/devices/mesh.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = MeshDeviceJsBridgeTest.App.class)
public class MeshDeviceJsBridgeTest extends HomeTestSupport {
    /**
     * Used both to open the web container and as the caller URL that nativeCall passes with each
     * action.
     */
    private static final String PAGE = "https://m.campus.example.com/dorm.html";
    /**
     * These keys go into the imported config, both as the network key and as the binding of the
     * app key.
     */
    private static final String NET_KEY = "7DD7364CD842AD18C17C2B820C84C3D6";
    private static final String APP_KEY = "6396416F004C7DA5BA6C256DF8BA1A6D";
    /**
     * The node uuid used in the imported config and again in the setOnOff and getLightStatus
     * calls.
     */
    private static final String LIGHT = "22090100-0000-4000-8000-000000000001";
    private Application app;

    /** The plain application, with the app context set as soon as it exists (manifest receivers read it when created). */
    public static class App extends Application {
        @Override
        protected void attachBaseContext(Context base) {
            super.attachBaseContext(base);
            AppInfo.INSTANCE.setAppContext(this);
        }
    }

    @Before
    public void setUp() throws Exception {
        app = HomeTestSupport.app();
        answers(gateway.getRoot());
        AppInfo.INSTANCE.initBaseComponent(app);
        DRouter.init(app);
        // Stored before the launch jobs run; the list holds D000, the group the imported light
        // joins through groupAdds.
        ConfigKV.INSTANCE.putString("meshlight_ack_group_list", "[\"D000\",\"D003\"]");
        new RouterInitJob().run();
        List<Runnable> tasks = new ArrayList<>();
        // TaskLoader collects the registered launch tasks, but only BizWebViewInitJob is run, so
        // no other launch work starts.
        TaskLoader.init(app).loadInto(tasks);
        for (Runnable task : tasks) {
            if (task instanceof BizWebViewInitJob) task.run();
        }
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        // Adapter on and in STATE_ON, fine location granted and the GPS provider enabled: the
        // conditions a BLE scan commonly needs on Android.
        shadowOf(adapter).setEnabled(true);
        shadowOf(adapter).setState(BluetoothAdapter.STATE_ON);
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
    }

    /**
     * Up to 1500 rounds, each idling the main looper and sleeping 10 ms, so about 15 s at most. It
     * returns the first value that is neither null nor Boolean.FALSE, which lets a Boolean
     * supplier be awaited, and returns null on time-out.
     */
    private static <T> T await(Supplier<T> value) throws InterruptedException {
        for (int i = 0; i < 1500; i++) {
            ShadowLooper.idleMainLooper();
            T v = value.get();
            if (v != null && !Boolean.FALSE.equals(v)) return v;
            Thread.sleep(10);
        }
        return null;
    }


    /** Calls a bridge action as the page does and returns the script that answered it. */
    private static String call(WebViewHolder web, String action, String params, String id) throws InterruptedException {
        // The bridge engine gets the action as "MeshDeviceJsBridge.<action>", the JSON params, the
        // call id and the page URL.
        new WVBridgeEngine(web.getMWebView()).nativeCall("MeshDeviceJsBridge." + action, params, id, PAGE);
        WebView engine = engine(web);
        String answer = await(() -> {
            String s = shadowOf(engine).getLastEvaluatedJavascript();
            // The answer is recognised by the id in single quotes, for example 'm1', so a script
            // for an earlier call does not match.
            return s != null && s.contains("'" + id + "'") ? s : null;
        });
        assertNotNull(action + " never answered", answer);
        return answer;
    }

    /** The air: once the app scans, the simulated light's advertisement reaches the scanner. */
    private static void advertise(String mac) throws Exception {
        android.bluetooth.le.BluetoothLeScanner scanner = BluetoothAdapter.getDefaultAdapter().getBluetoothLeScanner();
        // Advertising before a callback exists would reach nobody, so this waits until the app has
        // started scanning.
        assertNotNull("the app never started scanning", await(() -> shadowOf(scanner).getScanCallbacks().isEmpty() ? null : true));
        for (JsonObject d : MeshDeviceSimulator.all()) {
            // Only the simulated device with the requested MAC is advertised.
            if (!mac.equals(d.get("mac").getAsString())) continue;
            // ScanRecord.parseFromBytes is not public, so it is reached through reflection to turn
            // the simulator's advertisement bytes into a record.
            Method parse = ScanRecord.class.getDeclaredMethod("parseFromBytes", byte[].class);
            parse.setAccessible(true);
            byte[] bytes = com.belderix.sdk.nordicmesh.utils.MeshParserUtils.toByteArray(d.get("advertisement").getAsString());
            // The result pairs the remote device for the MAC with the parsed record, an RSSI of
            // -50 and the current elapsed-realtime timestamp.
            ScanResult result = new ScanResult(BluetoothAdapter.getDefaultAdapter().getRemoteDevice(mac),
                    (ScanRecord) parse.invoke(null, (Object) bytes), -50, SystemClock.elapsedRealtimeNanos());
            for (android.bluetooth.le.ScanCallback callback : shadowOf(scanner).getScanCallbacks()) {
                callback.onScanResult(android.bluetooth.le.ScanSettings.CALLBACK_TYPE_ALL_MATCHES, result);
            }
        }
    }

    @Test
    public void pageSwitchesTheDormLightOnThroughTheProxy() throws Exception {
        RouterExtensionsKt.openWebViewUrlIn(app, PAGE);
        // Idles the looper so the activity start is recorded before it is taken from the shadow
        // application.
        ShadowLooper.idleMainLooper();
        Intent started = shadowOf(app).getNextStartedActivity();
        CampusWebActivity page = Robolectric.buildActivity(CampusWebActivity.class, started).setup().get();
        // The web view counts as ready only once it is attached to a parent.
        WebViewHolder web = await(() -> page.getWebViewFragment().getWebView().getParent() != null
                ? page.getWebViewFragment().getWebView() : null);
        assertNotNull(web);

        // The config has provisioner address 0001 and one node at unicast 0010 carrying the
        // light's uuid, a device key and the bound app key, in group D000.
        String appKeys = "[{\"key\":\"" + APP_KEY + "\",\"netKey\":\"" + NET_KEY + "\"}]";
        String config = "{\"meshId\":\"7\",\"provisioner\":{\"unicastAddress\":\"0001\"},"
                + "\"netKeys\":[{\"key\":\"" + NET_KEY + "\",\"appKeys\":" + appKeys + ",\"IVIndex\":\"0\"}],"
                + "\"nodes\":[{\"uuid\":\"" + LIGHT + "\",\"unicastAddress\":\"0010\",\"deviceKey\":\"9D6DD0E96EB25DC19A40ED9914F8F03F\","
                + "\"appKeys\":" + appKeys + ",\"groupAdds\":[\"D000\"]}]}";
        String imported = call(web, "importMeshConfig", config, "m1");
        assertTrue(imported, imported.contains("onSuccess"));

        // Called directly rather than through call(), because the answer comes only after the
        // advertisement, and call() would wait for it before advertise() could run.
        new WVBridgeEngine(web.getMWebView()).nativeCall("MeshDeviceJsBridge.connectProxy", "{}", "m2", PAGE);
        advertise("D4:3A:00:00:00:01");
        String linked = await(() -> {
            String s = shadowOf(engine(web)).getLastEvaluatedJavascript();
            return s != null && s.contains("'m2'") ? s : null;
        });
        assertNotNull("connectProxy never answered", linked);
        assertTrue(linked, linked.contains("onSuccess"));

        String set = call(web, "setOnOff", "{\"uuid\":\"" + LIGHT + "\",\"on\":true}", "m3");
        assertTrue(set, set.contains("onSuccess"));
        String status = call(web, "getLightStatus", "{\"uuid\":\"" + LIGHT + "\"}", "m4");
        // The test never sends a brightness, so the 80 comes from the simulated light's own state,
        // while on:true reflects the preceding setOnOff.
        assertTrue(status, status.contains("onSuccess") && status.contains("\"on\":true") && status.contains("\"brightness\":80"));
    }
}
