package com.jalrebex.supriseble.bluetooth;

import android.app.Application;
import android.taobao.windvane.extra.uc.WVUCWebView;
import android.taobao.windvane.jsbridge.WVCallBackContext;

import androidx.appcompat.app.AppCompatActivity;

import com.jalrebex.supriseble.bluetooth.data.DeviceData;
import com.jalrebex.supriseble.bluetooth.utils.ByteToolUtils;
import com.jalrebex.supriseble.bluetooth.utils.MarvelLockUtils;
import com.tmall.campus.bizwebview.plugin.ZMUnlockJsBridge;
import com.tmall.campus.home.HomeTestSupport;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** Smart lock: a page asks the unlock bridge to open a lock that is not there; the scan finds nothing and the page gets the failure. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class JalreBexUnlockTest extends HomeTestSupport {
    private final List<String> answers = new ArrayList<>();

    @Before
    public void setUp() {
        start();
    }

    @Test
    public void unlockOfAMissingLockAnswersThePageWithTheFailure() throws Exception {
        AppCompatActivity host = page();
        WVCallBackContext page = new WVCallBackContext(new WVUCWebView(host)) {
            @Override
            protected void callback(boolean success, String json) {
                answers.add(success + " " + json);
            }
        };
        // The simulated BLE devices (stubs/data/devices/ble) hold no lock with this address.
        new ZMUnlockJsBridge().execute("unlock", "{\"macAddress\":\"A4:C1:38:00:00:99\",\"syncData\":\"0102030405\"}", page);
        assertTrue("no answer", idle(() -> !answers.isEmpty()));
        String answer = answers.get(0);
        assertTrue(answer, answer.startsWith("false") && answer.contains("resultCode:-1"));
    }

    @Test
    public void advertisementFieldsAreReadAsHexBytes() {
        // After the 534c marker: serial 01 1a, six bytes not read, voltage 0c e4, battery 0x64 (100), lock status 01.
        byte[] adv = ByteToolUtils.INSTANCE.hexStringToBytes("0fff534c011a0000000000000ce46401");
        DeviceData lock = new MarvelLockUtils().getDevice(adv, "SmartLock", "A4:C1:38:00:00:01");
        assertEquals("26 12 228 100 1", lock.getIfHasManager() + " " + lock.getDeviceType() + " " + lock.getStatus()
                + " " + lock.getDeviceVersion() + " " + lock.getDeviceBigType());
    }
}
