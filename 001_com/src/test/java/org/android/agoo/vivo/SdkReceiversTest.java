/*
 * Two broadcast tests for receivers from SDK code. The first sends the vivo push action to the
 * app's own package with method onReceiveRegId and expects PushRegIdHelper to hold the regId. The
 * test registers no receiver for that, so the broadcast must reach one the app itself provides.
 * The second wires an IDVerifyBridgeExtension$2 receiver by hand and sends a success result and
 * then a cancel result. Each must give exactly one JSON answer, and the receiver must stay
 * registered for the second.
 */
package org.android.agoo.vivo;

import android.app.Application;
import android.content.Intent;
import android.content.IntentFilter;

import com.alibaba.fastjson.JSONObject;
import com.tmall.campus.home.HomeTestSupport;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;

import m.a.a.a.PushRegIdHelper;
import sdk.security.internal.rp.jsbridge.handler.BridgeCallHandler;

import static org.junit.Assert.assertEquals;

/** The SDK receivers joined to the system: the vivo push channel's manifest receiver and the verification result receiver. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class SdkReceiversTest {

    @Test
    public void vivoRegIdBroadcastReachesTheManifestReceiver() {
        Application app = HomeTestSupport.app();
        app.sendBroadcast(new Intent("com.vivo.pushclient.action.RECEIVE")
                .setPackage(app.getPackageName()).putExtra("method", "onReceiveRegId").putExtra("regId", "vivo-123"));
        // Robolectric delivers broadcasts through the main looper, so it is idled before the
        // result is read.
        ShadowLooper.idleMainLooper();
        assertEquals("vivo-123", PushRegIdHelper.getRegId());
    }

    @Test
    public void verifyResultReceiverAnswersThePageOnceAndKeepsRunning() {
        Application app = HomeTestSupport.app();
        List<JSONObject> answers = new ArrayList<>();
        com.alibaba.security.rp.jsbridge.ariver.IDVerifyBridgeExtension$2 receiver =
                new com.alibaba.security.rp.jsbridge.ariver.IDVerifyBridgeExtension$2();
        // The fields are set before registration, so the first broadcast already finds its action,
        // handler and callback.
        receiver.action = "rp.verify.result";
        receiver.handler = new BridgeCallHandler();
        receiver.callback = answers::add;
        app.registerReceiver(receiver, new IntentFilter("rp.verify.result"));

        // Status 1 with code "0" is the success case.
        app.sendBroadcast(new Intent("rp.verify.result").putExtra("status", 1).putExtra("code", "0"));
        ShadowLooper.idleMainLooper();
        // Status -1 comes without a code and is the cancel case.
        app.sendBroadcast(new Intent("rp.verify.result").putExtra("status", -1));
        ShadowLooper.idleMainLooper();

        // Two answers means one per broadcast: the receiver neither stopped after the first result
        // nor answered twice.
        assertEquals(2, answers.size());
        assertEquals(1, answers.get(0).getIntValue("status"));
        // A status of -1 is expected to come back as msg "cancelled".
        assertEquals("cancelled", answers.get(1).getString("msg"));
    }
}
