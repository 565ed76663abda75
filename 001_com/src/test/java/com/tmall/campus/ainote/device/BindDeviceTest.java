package com.tmall.campus.ainote.device;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.location.LocationManager;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.tmall.campus.ainote.R;
import com.tmall.campus.ainote.bean.BoundDeviceInfo;
import com.tmall.campus.home.HomeTestSupport;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import tmall.campus.and.cliprecorder.UteClipManager;

import kotlin.coroutines.EmptyCoroutineContext;
import kotlinx.coroutines.BuildersKt;

import static com.tmall.campus.ainote.NoteTestSupport.laidOut;
import static com.tmall.campus.ainote.NoteTestSupport.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Binding: the bind page's search lays out the simulated clip, whose connect tap connects and binds it with the
 * server's token and reports the bind; the device page then shows the clip's battery and storage.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class BindDeviceTest extends HomeTestSupport {
    private static final String[] APIS = {
            "mtop.tmall.campus.content.note.device.template.list",
            "mtop.tmall.campus.content.note.device.bindstatus",
            "mtop.tmall.campus.content.note.device.bind",
            "mtop.tmall.campus.content.note.device.report"};

    @Before
    public void setUp() throws Exception {
        answers(gateway.getRoot(), "../stubs/data/mtop", APIS);
        Application app = start();
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        UteClipManager.INSTANCE.init(app);
    }

    @Test
    public void searchLaysOutTheClipAndItsConnectTapBindsIt() throws Exception {
        BindDeviceActivity page = show(open("/ainote/bindDevice"));
        View search = page.findViewById(R.id.tv_single_search);
        assertTrue("no device type shown; requests: " + requests(gateway.getRoot()), idle(() -> laidOut(search)));
        settle(); // clicks closer than 500 ms after the clock's start are throttled by the page
        tap(search);
        RecyclerView found = page.findViewById(R.id.rv_found_devices);
        assertTrue("no found device laid out", idle(() -> found.getChildCount() > 0 && laidOut(found.getChildAt(0))));
        assertEquals("AI Clip", ((TextView) found.getChildAt(0).findViewById(R.id.tv_device_name)).getText().toString());
        settle();
        tap(found.getChildAt(0).findViewById(R.id.tv_connect));
        assertTrue("bind not reported", idle(() -> requests(gateway.getRoot()).contains("device.report")));
        String log = requests(gateway.getRoot());
        assertTrue(log, log.contains("device.bind") && log.contains("CLIP20261218001"));
        BoundDeviceInfo bound = BoundDeviceStore.INSTANCE.get();
        assertNotNull(bound);
        assertEquals("CLIP20261218001", bound.getSn());
        assertEquals("bind-token-0001", bound.getBindToken());

        DeviceSettingActivity settings = Robolectric.buildActivity(DeviceSettingActivity.class).setup().get();
        View root = settings.getWindow().getDecorView();
        TextView battery = settings.findViewById(R.id.tv_device_battery);
        assertTrue(battery.getText().toString(), idle(() -> battery.getText().toString().equals("76%")));
        // 8 GiB in all, 6 GiB free.
        assertTrue("storage not shown", idle(() -> shows(root, "已用 2GB / 共 8GB")));

        // An outside link to the bind page opens no screen of the app: the page takes its device only from the app's own route.
        Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("tmallcampus://ainote/bindDevice?deviceSn=CLIP20261218001"))
                .addCategory(Intent.CATEGORY_BROWSABLE).setPackage(page.getPackageName());
        assertTrue(page.getPackageManager().queryIntentActivities(link, 0).isEmpty());
    }

    @Test
    public void aClipStillBoundOnTheDeviceIsUnboundAndThenBound() throws Exception {
        // The server knows the clip as unbound while the clip still reports a bind: its bind is dropped first.
        UteClipManager.INSTANCE.connect("C0:11:22:33:44:55");
        assertTrue("clip not connected", idle(() -> UteClipManager.INSTANCE.isConnectedNow()));
        UteClipManager.ConnectResult result = BuildersKt.runBlocking(EmptyCoroutineContext.INSTANCE, (scope, cont) ->
                UteClipManager.INSTANCE.connectAndBind("C0:11:22:33:44:55", "bind-token-0001", 5_000L, true, cont));
        UteClipManager.INSTANCE.disconnect();
        assertTrue(result.getSuccess());
        assertEquals("CLIP20261218001", result.getSn());
    }
}
