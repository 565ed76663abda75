/*
 * Writes a FAIL_SYS_SESSION_EXPIRED answer for the task-trigger API, runs the gateway, router and
 * user launch jobs, signs a user in and then calls the API. The call is expected to throw a
 * ResponseException carrying that code. The session-invalid handling, which can finish after the
 * call returns, is expected to sign the user out and start MainActivity, so the test polls for the
 * started intent.
 */
package com.tmall.campus.launcher.mtop;

import android.app.Application;
import android.content.Intent;

import com.taobao.login4android.Login;
import com.tmall.campus.and.main.MainActivity;
import com.tmall.campus.apicenter.APICenter;
import com.tmall.campus.apicenter.ResponseException;
import com.tmall.campus.home.HomeTestSupport;
import com.tmall.campus.launcher.job.MtopInitJob;
import com.tmall.campus.route.RouterInitJob;
import com.tmall.campus.ui.task.TaskAPIService;
import com.tmall.campus.user.UserInitJob;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/** An API answer FAIL_SYS_SESSION_EXPIRED goes through the app's mtop filters to the session-invalid handling: sign-out, back to the main page. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class SessionInvalidTest extends HomeTestSupport {
    /**
     * The answer file's name is this API name followed by .json.
     */
    private static final String API = "mtop.tmall.campus.guide.taskcenter.task.trigger";

    private Application app;

    @Before
    public void setUp() throws Exception {
        // The answers folder property is set before the launch jobs run, so the gateway reads
        // answers from the temporary folder.
        System.setProperty("mtop.responses.dir", gateway.getRoot().getPath());
        // The part of the ret entry before :: is the code the test later expects from
        // ResponseException.code().
        Files.write(new File(gateway.getRoot(), API + ".json").toPath(),
                ("{\"api\":\"" + API + "\",\"v\":\"1.0\",\"ret\":[\"FAIL_SYS_SESSION_EXPIRED::Session expired\"],\"data\":{}}")
                        .getBytes(StandardCharsets.UTF_8));
        app = app();
        // The launch jobs this path stands on.
        new MtopInitJob().run();
        network();
        new RouterInitJob().run();
        new UserInitJob().run();
        // Runs the main-thread work the jobs posted before the test body starts.
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void expiredSessionSignsOutAndOpensTheMainPage() throws Exception {
        // Signing in first gives a valid session, so the test can see the expired answer end it.
        Login.signIn("13800000000");
        assertTrue(Login.checkSessionValid());
        try {
            // execute runs the call synchronously; fail is reached only if the call returns
            // normally.
            APICenter.get().create(TaskAPIService.class).triggerTask("task-1", "key-1").execute();
            fail("a failed call throws");
        } catch (ResponseException e) {
            assertEquals("FAIL_SYS_SESSION_EXPIRED", e.code());
        }
        Intent started = null;
        // Polls up to 100 times with a 20 ms sleep each, about 2 s in all. Each round runs the
        // main looper and then checks for a started activity.
        for (int i = 0; i < 100 && started == null; i++) {
            ShadowLooper.idleMainLooper();
            started = shadowOf(app).getNextStartedActivity();
            Thread.sleep(20);
        }
        assertFalse("signed out", Login.checkSessionValid());
        // If nothing started within the loop, started is null and this line throws.
        assertEquals(MainActivity.class.getName(), started.getComponent().getClassName());
    }
}
