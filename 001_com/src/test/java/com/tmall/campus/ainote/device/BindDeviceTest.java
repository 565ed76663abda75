package com.tmall.campus.ainote.device;

import android.app.Application;
import android.widget.TextView;

import com.tmall.campus.ainote.R;
import com.tmall.campus.ainote.bean.BoundDeviceInfo;
import com.tmall.campus.ainote.bean.FoundDevice;
import com.tmall.campus.ainote.bean.SupportDeviceTypeInfo;
import com.tmall.campus.home.HomeTestSupport;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

import tmall.campus.and.cliprecorder.UteClipManager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/** Binding: the simulated clip is connected and bound with the server's token, the bind is reported, and the device page shows its battery. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class BindDeviceTest extends HomeTestSupport {
    private static final String[] APIS = {
            "mtop.tmall.campus.content.note.device.bindstatus",
            "mtop.tmall.campus.content.note.device.bind",
            "mtop.tmall.campus.content.note.device.report"};

    @Before
    public void setUp() throws Exception {
        answers(gateway.getRoot(), "../stubs/data/mtop", APIS);
        Application app = app();
        network();
        UteClipManager.INSTANCE.init(app);
    }

    @Test
    public void bindingTheClipReportsTheBindAndShowsItsBattery() throws Exception {
        SupportDeviceTypeInfo type = new SupportDeviceTypeInfo("AI_CLIP", "AI Clip", null, null);
        FoundDevice found = new FoundDevice("AI Clip", "CLIP20261218001", "C0:11:22:33:44:55", "1.2.0", false);
        BindDeviceViewModel vm = new BindDeviceViewModel();
        vm.startConnect(type, found, BindDeviceUiState.Empty.INSTANCE);
        String log = "";
        for (int i = 0; i < 200 && !log.contains("device.report"); i++) {
            Thread.sleep(50);
            ShadowLooper.idleMainLooper(50, java.util.concurrent.TimeUnit.MILLISECONDS);
            log = requests(gateway.getRoot());
        }
        assertTrue(String.valueOf(vm.getConnectEvent().getValue()), vm.getConnectEvent().getValue() instanceof BindDeviceViewModel.ConnectEvent.Success);
        assertTrue(log, log.contains("device.bind") && log.contains("device.report") && log.contains("CLIP20261218001"));
        BoundDeviceInfo bound = BoundDeviceStore.INSTANCE.get();
        assertNotNull(bound);
        assertEquals("CLIP20261218001", bound.getSn());
        assertEquals("bind-token-0001", bound.getBindToken());

        DeviceSettingActivity page = Robolectric.buildActivity(DeviceSettingActivity.class).setup().get();
        TextView battery = page.findViewById(R.id.tv_device_battery);
        for (int i = 0; i < 100 && !battery.getText().toString().contains("76"); i++) {
            Thread.sleep(50);
            ShadowLooper.idleMainLooper(50, java.util.concurrent.TimeUnit.MILLISECONDS);
        }
        assertTrue(battery.getText().toString(), battery.getText().toString().contains("76"));
    }
}
