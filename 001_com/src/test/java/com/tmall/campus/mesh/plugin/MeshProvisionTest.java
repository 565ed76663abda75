/*
 * Sets up the app inside the test itself (launch jobs, network, router, web container job), opens
 * the dorm page and drives provisioning through MeshDeviceJsBridge. Importing a network with no
 * nodes is checked against the sequence store and the logged seq update request. A scan delivers
 * every simulated advertisement to the app's callbacks, and the page must be told of the new
 * light. startProvision must then answer with the requested unicast address and a device key.
 */
package com.tmall.campus.mesh.plugin;

import android.Manifest;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.le.ScanRecord;
import android.bluetooth.le.ScanResult;
import android.content.Context;
import android.location.LocationManager;
import android.os.SystemClock;
import android.taobao.windvane.jsbridge.WVBridgeEngine;

import com.belderix.sdk.nordicmesh.sim.MeshDeviceSimulator;
import com.belderix.sdk.nordicmesh.utils.MeshParserUtils;
import com.google.gson.JsonObject;
import com.tmall.campus.bizwebview.ui.CampusWebActivity;
import com.tmall.campus.home.HomeTestSupport;
import com.tmall.campus.mesh.SEQManager;
import com.tmall.campus.route.RouterExtensionsKt;
import com.tmall.campus.route.RouterInitJob;
import com.tmall.campus.webview.holder.WebViewHolder;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.lang.reflect.Method;
import java.util.function.Supplier;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The page imports the network (the sequence floor is read from the server, raised by 200 and reported back),
 * scans for new lights and provisions the unprovisioned light 2 of stubs/data/devices/mesh, without group addresses.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = MeshDeviceJsBridgeTest.App.class)
public class MeshProvisionTest extends HomeTestSupport {
    private static final String PAGE = "https://m.campus.example.com/dorm.html";
    private static final String NET_KEY = "7DD7364CD842AD18C17C2B820C84C3D6";
    private static final String APP_KEY = "6396416F004C7DA5BA6C256DF8BA1A6D";
    private static final String NEW_LIGHT = "22090100-0000-4000-8000-000000000002";

    /**
     * Unlike the bridge test's await, each round calls HomeTestSupport.step() with no sleep and
     * accepts any non-null value, so suppliers return null rather than false while waiting.
     */
    private static <T> T await(Supplier<T> value) throws InterruptedException {
        for (int i = 0; i < 1500; i++) {
            HomeTestSupport.step();
            T v = value.get();
            if (v != null) return v;
        }
        return null;
    }


    /** Calls a bridge action as the page does; the script that answered it (or that carries the awaited text). */
    private static String call(WebViewHolder web, String action, String params, String id, String awaited) throws Exception {
        new WVBridgeEngine(web.getMWebView()).nativeCall("MeshDeviceJsBridge." + action, params, id, PAGE);
        String answer = await(() -> {
            String s = shadowOf(engine(web)).getLastEvaluatedJavascript();
            // The awaited text is usually the quoted call id, for example "'p1'", passed by the
            // caller.
            return s != null && s.contains(awaited) ? s : null;
        });
        assertNotNull(action + " never answered", answer);
        return answer;
    }

    @Test
    public void pageProvisionsTheNewLight() throws Exception {
        Application app = HomeTestSupport.app();
        answers(gateway.getRoot());
        HomeTestSupport.network();
        com.tmall.campus.utils.AppInfo.INSTANCE.initBaseComponent(app);
        com.didi.drouter.api.DRouter.init(app);
        new RouterInitJob().run();
        // The web container's launch job is run directly instead of being taken from TaskLoader.
        new com.tmall.campus.bizwebview.BizWebViewInitJob().run();
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        // Only the adapter's enabled flag is set here; the adapter state is not set to STATE_ON as
        // in the bridge test.
        shadowOf(adapter).setEnabled(true);
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).setProviderEnabled(LocationManager.GPS_PROVIDER, true);

        RouterExtensionsKt.openWebViewUrlIn(app, PAGE);
        CampusWebActivity page = Robolectric.buildActivity(CampusWebActivity.class, shadowOf(app).getNextStartedActivity()).setup().get();
        WebViewHolder web = await(() -> page.getWebViewFragment().getWebView().getParent() != null ? page.getWebViewFragment().getWebView() : null);

        String appKeys = "[{\"key\":\"" + APP_KEY + "\",\"netKey\":\"" + NET_KEY + "\"}]";
        // An empty node list: the network has a provisioner but no lights yet.
        String config = "{\"meshId\":\"7\",\"provisioner\":{\"unicastAddress\":\"0001\"},"
                + "\"netKeys\":[{\"key\":\"" + NET_KEY + "\",\"appKeys\":" + appKeys + ",\"IVIndex\":\"0\"}],\"nodes\":[]}";
        assertTrue(call(web, "importMeshConfig", config, "p1", "'p1'").contains("onSuccess"));
        // the server's floor 1000 (mesh.seq.get) + 200 is the phone's sequence, stored and reported
        assertEquals(1200L, SEQManager.INSTANCE.getCurrentSeq());
        // Waits until the request log contains the seq update API before reading it.
        assertNotNull(await(() -> requests(gateway.getRoot()).contains("mtop.tmall.campus.guide.dorm.mesh.seq.update.usr") ? true : null));
        // split()[1] keeps the log text after the first occurrence of the API name, and that text
        // must carry the sequence 1200 and the provisioner address 0001.
        String update = requests(gateway.getRoot()).split("mtop.tmall.campus.guide.dorm.mesh.seq.update.usr")[1];
        assertTrue(update, update.contains("1200") && update.contains("0001"));

        assertTrue(call(web, "scanUnprovisionedDevice", "{}", "p2", "'p2'").contains("onSuccess"));
        android.bluetooth.le.BluetoothLeScanner scanner = adapter.getBluetoothLeScanner();
        assertNotNull("the app never started scanning", await(() -> shadowOf(scanner).getScanCallbacks().isEmpty() ? null : true));
        // Every simulated device is advertised here, not just one MAC, so the app receives both
        // provisioned and unprovisioned lights.
        for (JsonObject d : MeshDeviceSimulator.all()) {
            Method parse = ScanRecord.class.getDeclaredMethod("parseFromBytes", byte[].class);
            parse.setAccessible(true);
            ScanResult result = new ScanResult(adapter.getRemoteDevice(d.get("mac").getAsString()),
                    (ScanRecord) parse.invoke(null, (Object) MeshParserUtils.toByteArray(d.get("advertisement").getAsString())),
                    -50, SystemClock.elapsedRealtimeNanos());
            // 1 is ScanSettings.CALLBACK_TYPE_ALL_MATCHES, the same callback type the bridge test
            // names.
            for (android.bluetooth.le.ScanCallback cb : shadowOf(scanner).getScanCallbacks()) cb.onScanResult(1, result);
        }
        // Found devices reach the page as a script naming scanUnprovisionedDevice and carrying the
        // device uuid, not as the call's answer, so it is matched by those two strings.
        String found = await(() -> {
            String s = shadowOf(engine(web)).getLastEvaluatedJavascript();
            return s != null && s.contains("scanUnprovisionedDevice") && s.contains(NEW_LIGHT) ? s : null;
        });
        assertNotNull("the new light was not reported to the page", found);
        assertTrue(found, found.contains("D4:3A:00:00:00:02"));

        // Provisions the new light at unicast 0011 with its name and MAC; the answer must echo
        // that address and include a deviceKey.
        String done = call(web, "startProvision", "{\"uuid\":\"" + NEW_LIGHT + "\",\"name\":\"Dorm Light 2\","
                + "\"macAddress\":\"D4:3A:00:00:00:02\",\"unicastAddress\":\"0011\"}", "p3", "'p3'");
        assertTrue(done, done.contains("onSuccess") && done.contains("0011") && done.contains("deviceKey"));
    }
}
