/*
 * Builds a mini-program response, sends it through the WeChat SDK's own message channel to this
 * package and captures the intent that would be started. The first test checks that the intent
 * resolves to an activity alias whose target is WXEntryActivity, and that starting it logs the
 * response's extMsg. The second sends a response without extMsg and expects the log line to end
 * right after its label.
 */
package com.tmall.campus.and.wxapi;

import android.app.Application;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Bundle;

import com.tencent.mm.opensdk.channel.MMessageActV2;
import com.tencent.mm.opensdk.modelbiz.WXLaunchMiniProgram;
import com.tmall.campus.utils.AppInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The WeChat callback: WeChat answers at <package>.wxapi.WXEntryActivity, which reaches the app's callback screen; a mini-program result is logged. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class WXEntryActivityTest {

    @Test
    public void miniProgramResultReachesTheCallbackScreen() {
        Application app = RuntimeEnvironment.getApplication();
        WXLaunchMiniProgram.Resp resp = new WXLaunchMiniProgram.Resp();
        // extMsg carries the mini-program's extra data; it is the text expected in the log.
        resp.extMsg = "{\"paid\":false}";
        Intent sent = sendBack(resp);
        assertNotNull("nothing sent", sent);
        ResolveInfo target = app.getPackageManager().resolveActivity(sent, 0);
        assertNotNull("no screen answers " + sent.getComponent(), target);
        // targetActivity is set only for an activity alias, so this shows the sent component is an
        // alias of WXEntryActivity.
        assertEquals(WXEntryActivity.class.getName(), target.activityInfo.targetActivity);

        assertTrue("mini-program result not handled", handled(sent, msg -> msg.contains("process MiniProgram result: {\"paid\":false}")));
    }

    @Test
    public void miniProgramResultWithoutExtraDataIsLoggedEmpty() {
        Intent sent = sendBack(new WXLaunchMiniProgram.Resp());
        assertTrue("mini-program result without extra data not handled", handled(sent, msg -> msg.endsWith("process MiniProgram result: ")));
    }

    /** What WeChat sends back for resp: the SDK's own channel, to the package's default entry class; the intent it starts. */
    private static Intent sendBack(WXLaunchMiniProgram.Resp resp) {
        Application app = RuntimeEnvironment.getApplication();
        AppInfo.INSTANCE.setAppContext(app);
        Bundle bundle = new Bundle();
        // The response writes its fields into the bundle that the SDK message carries.
        resp.toBundle(bundle);
        MMessageActV2.Args args = new MMessageActV2.Args();
        args.targetPkgName = app.getPackageName();
        args.bundle = bundle;
        args.content = "weixin://sendresp?appid=test";
        MMessageActV2.send(app, args);
        // The shadow records started activities instead of launching them, so the sent intent is
        // read back here.
        return shadowOf(app).getNextStartedActivity();
    }

    /** Whether the entry screen, started by sent, logs a line that logLine accepts. */
    private static boolean handled(Intent sent, java.util.function.Predicate<String> logLine) {
        // The token extra is added to the captured intent before the entry screen starts.
        sent.putExtra("wx_token_key", "com.tencent.mm.openapi.token");
        Robolectric.buildActivity(WXEntryActivity.class, sent).setup();
        boolean logged = false;
        for (ShadowLog.LogItem item : ShadowLog.getLogs()) {
            // ShadowLog holds every log line of the test so far, and any one accepted line makes
            // the result true.
            logged |= logLine.test(item.msg);
        }
        return logged;
    }
}
