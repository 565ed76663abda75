/*
 * setUp runs the app start and disables the system Bluetooth adapter before each test, so the
 * bridge meets Bluetooth off. The test then collects the page's answers through an inline callback
 * context.
 */
package com.tmall.campus.doorlock;

import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.content.Context;

import androidx.appcompat.app.AppCompatActivity;

import android.taobao.windvane.extra.uc.WVUCWebView;
import android.taobao.windvane.jsbridge.WVCallBackContext;

import com.tmall.campus.bizwebview.plugin.VocLockBridge;
import com.tmall.campus.home.HomeTestSupport;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Door lock: a page asks the lock bridge to unlock; with Bluetooth off the page gets "device not found" (HY_FAILED). */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class VocLockUnlockTest extends HomeTestSupport {
    private final List<String> answers = new ArrayList<>();

    @Before
    public void setUp() {
        Application app = start();
        // Takes the adapter from the system BluetoothManager and disables it in the shadow.
        BluetoothAdapter adapter = ((BluetoothManager) app.getSystemService(Context.BLUETOOTH_SERVICE)).getAdapter();
        shadowOf(adapter).setEnabled(false);
    }

    @Test
    public void unlockWithBluetoothOffAnswersThePageWithTheFailure() throws Exception {
        AppCompatActivity host = page();
        // Records each answer as "success json", so its flag and error codes can be checked as
        // text.
        WVCallBackContext page = new WVCallBackContext(new WVUCWebView(host)) {
            @Override
            protected void callback(boolean success, String json) {
                answers.add(success + " " + json);
            }
        };
        // The mac and key are arbitrary; no simulated lock exists in this test.
        new VocLockBridge().execute("unlock", "{\"macAddress\":\"C0:AA:BB:CC:DD:01\",\"activationKey\":\"key-1\"}", page);
        // idle returns whether an answer came, so a missing answer fails here with "no answer".
        assertTrue("no answer", idle(() -> !answers.isEmpty()));
        String answer = answers.get(0);
        // The first answer must be a failure that names both HY_FAILED and DEVICE_NOT_FOUND.
        assertTrue(answer, answer.startsWith("false") && answer.contains("HY_FAILED") && answer.contains("DEVICE_NOT_FOUND"));
    }
}
