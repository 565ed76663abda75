/*
 * Runs the verification service in-process. Robolectric creates the service, and its binder is
 * turned into the AIDL interface. Both verify entry points are called with one listener that
 * collects result codes, and each answer is expected to be AUDIT_NOT after the main looper runs. A
 * second test checks that the bridge provider lookup maps "RP" to RpBridgeHandler and returns null
 * for other names.
 */
package com.alibaba.security.rp.service;

import android.app.Application;
import android.content.Intent;
import android.os.IBinder;

import com.alibaba.security.rp.RPSDK;
import com.alibaba.security.rp.service.aidl.IRPCompletedListener;
import com.alibaba.security.rp.service.aidl.IRPService;
import com.tmall.campus.home.HomeTestSupport;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;

import bridge.plugin.api.service.BridgeProviders;
import sdk.security.internal.bridge.plugin.RpBridgeHandler;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

/** The verification SDK's services: the bound verify service answers its caller's listener; the bridge provider names the RP handler. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class RPServicesTest {

    @Test
    public void boundServiceVerifiesAndTheListenerHearsNotPassed() throws Exception {
        Application app = HomeTestSupport.app();
        IBinder binder = Robolectric.buildService(RPService.class).create().get()
                .onBind(new Intent(app, RPService.class));
        // For a same-process binder, queryLocalInterface returns the Stub itself when the
        // descriptor matches, so the calls below reach the service without IPC.
        IRPService service = (IRPService) binder.queryLocalInterface("com.alibaba.security.rp.service.aidl.IRPService");
        List<Integer> codes = new ArrayList<>();
        IRPCompletedListener listener = new IRPCompletedListener.Stub() {
            @Override
            public void onCompleted(int code) {
                codes.add(code);
            }
        };
        service.verify("campus", "token-1", listener);
        service.verifyWithService("token-2", listener);
        // Runs posted main-looper tasks so the listener callbacks have fired before the codes are
        // counted.
        ShadowLooper.idleMainLooper();
        // Expects one answer per call, in call order: verify first, then verifyWithService.
        assertEquals(2, codes.size());
        assertEquals(RPSDK.AUDIT_NOT, (int) codes.get(0));
        assertEquals(RPSDK.AUDIT_NOT, (int) codes.get(1));
    }

    @Test
    public void manifestProviderNamesTheRpBridgeHandler() {
        Application app = HomeTestSupport.app();
        assertEquals(RpBridgeHandler.class, BridgeProviders.findHandler(app, "RP"));
        // An unknown name gives null rather than throwing.
        assertNull(BridgeProviders.findHandler(app, "Other"));
    }
}
