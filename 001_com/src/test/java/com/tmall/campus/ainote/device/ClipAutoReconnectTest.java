/*
 * Checks that AiNoteInitJob makes the clip reconnect after Bluetooth goes off and on. setUp stores
 * a binding, connects the clip, waits for the link and only then runs the job, so the job starts
 * with a live, bound clip. The test sends Bluetooth state broadcasts through the application and
 * waits first for the link to drop, then for a new link and a report request naming the stored
 * serial.
 */
package com.tmall.campus.ainote.device;

import android.Manifest;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.content.Intent;

import com.tmall.campus.ainote.bean.BoundDeviceInfo;
import com.tmall.campus.ainote.init.AiNoteInitJob;
import com.tmall.campus.home.HomeTestSupport;
import com.tmall.campus.utils.AppInfo;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import tmall.campus.and.cliprecorder.UteClipManager;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Auto-reconnect: after AiNoteInitJob, turning Bluetooth off drops the clip's link and turning it on again reconnects the bound clip and reports it. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ClipAutoReconnectTest extends HomeTestSupport {
    /**
     * Only the report answer is stored; the reconnect test waits for this API in the request log.
     */
    private static final String API = "mtop.tmall.campus.content.note.device.report";

    @Before
    public void setUp() throws Exception {
        answers(gateway.getRoot(), "../stubs/data/mtop", API);
        Application app = start();
        // What CampusApp does: the app follows its screens (foreground or not).
        AppInfo.INSTANCE.initBaseComponent(app);
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        // The serial stored here is what the report request must carry in the final assertion.
        BoundDeviceStore.INSTANCE.save(new BoundDeviceInfo("CLIP20261218001", "AI_CLIP", "AI Clip", null, "1.2.0", "bind-token-0001"));
        UteClipManager.INSTANCE.init(app);
        UteClipManager.INSTANCE.connect("C0:11:22:33:44:55");
        // Waits for the link so the job, run next, sees the clip already connected.
        idleUntil(UteClipManager.INSTANCE::isConnectedNow);
        new AiNoteInitJob().run();
        page();
    }

    @Test
    public void bluetoothOffDropsTheLinkAndOnReconnectsTheBoundClip() throws Exception {
        // The application set into AppInfo in setUp is the one the broadcasts go through.
        Application app = AppInfo.INSTANCE.getApplication();
        app.sendBroadcast(new Intent(BluetoothAdapter.ACTION_STATE_CHANGED).putExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.STATE_OFF));
        assertTrue("still connected after Bluetooth off", idle(() -> !UteClipManager.INSTANCE.isConnectedNow()));
        // After the off broadcast, the monitor has recorded the recent turn-off.
        assertTrue(BluetoothStateMonitor.INSTANCE.wasTurnedOffRecently());

        app.sendBroadcast(new Intent(BluetoothAdapter.ACTION_STATE_CHANGED).putExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.STATE_ON));
        // Both conditions sit in one wait, since the link and the report request can arrive on
        // different passes.
        assertTrue("not reconnected", idle(() -> UteClipManager.INSTANCE.isConnectedNow() && requests(gateway.getRoot()).contains(API)));
        assertTrue(requests(gateway.getRoot()), requests(gateway.getRoot()).contains("CLIP20261218001"));
    }
}
