/*
 * Drives one task-trigger call end to end through APICenter and TaskAPIService, with the gateway
 * folder supplying a JSON reply for each API. setUp points the mtop.responses.dir property at that
 * folder and sets the app context, and only then calls network(). Each test writes its reply with
 * answer before calling execute. A SUCCESS ret must yield a parsed body and a logged request. A
 * FAIL ret must throw a ResponseException whose code is the part before "::", e.g.
 * FAIL_SYS_SESSION_EXPIRED from "FAIL_SYS_SESSION_EXPIRED::expired".
 */
package com.tmall.campus.apicenter;

import android.app.Application;
import com.tmall.campus.home.HomeTestSupport;

import com.tmall.campus.ui.task.TaskAPIService;
import com.tmall.campus.ui.task.TaskTriggerResult;
import com.tmall.campus.utils.AppInfo;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

/** The network client: an API call through APICenter and MtopCall, answered by the gateway folder. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class MtopCallTest extends HomeTestSupport {
    /**
     * The API name doubles as the reply file's base name, so answer writes to this name plus
     * ".json".
     */
    private static final String API = "mtop.tmall.campus.guide.taskcenter.task.trigger";

    @Before
    public void setUp() {
        // Set first, so the property already names this test's folder by the time network() runs
        // below.
        System.setProperty("mtop.responses.dir", gateway.getRoot().getPath());
        // What CampusApp does at its start, before the launch jobs.
        AppInfo.INSTANCE.setAppContext(RuntimeEnvironment.getApplication());
        network();
    }

    private void answer(String json) throws Exception {
        // Overwrites any earlier reply for the API, encoded as UTF-8.
        Files.write(new File(gateway.getRoot(), API + ".json").toPath(), json.getBytes(StandardCharsets.UTF_8));
    }

    @Test
    public void callReturnsTheParsedBodyAndIsLogged() throws Exception {
        answer("{\"api\":\"" + API + "\",\"v\":\"1.0\",\"ret\":[\"SUCCESS::ok\"],\"data\":{\"triggerResult\":\"true\",\"amount\":\"5\"}}");
        // execute returns the wrapped response directly; body() is the TaskTriggerResult read from
        // the data object, so the amount "5" arrives as the string "5".
        APIResponse<TaskTriggerResult> response = APICenter.get().create(TaskAPIService.class).triggerTask("task-7", "key-1").execute();
        assertTrue(response.isSuccessful());
        assertEquals("5", response.body().getAmount());
        // The log is passed as the assertion message so that a failure prints everything the
        // gateway recorded.
        String log = requests(gateway.getRoot());
        assertTrue(log, log.contains(API) && log.contains("task-7"));
    }

    @Test
    public void failedCallCarriesTheRetCode() throws Exception {
        answer("{\"api\":\"" + API + "\",\"v\":\"1.0\",\"ret\":[\"FAIL_SYS_SESSION_EXPIRED::expired\"],\"data\":{}}");
        try {
            APICenter.get().create(TaskAPIService.class).triggerTask("task-7", "key-2").execute();
            // Reached only if execute returns normally, which a FAIL ret must not allow.
            fail("a failed call throws");
        } catch (ResponseException e) {
            assertEquals("FAIL_SYS_SESSION_EXPIRED", e.code());
        }
    }
}
