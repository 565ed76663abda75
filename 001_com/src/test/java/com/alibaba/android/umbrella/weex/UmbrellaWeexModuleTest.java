/*
 * Drives Weex modules through a page instance and the SDK engine. The stream module's fetch is
 * shown to answer each request through the success callback, including failures, with a status
 * text naming the cause. The umbrella launcher is shown to register a module whose commit calls
 * reach the monitor's records, while an unknown method is refused.
 */
package com.alibaba.android.umbrella.weex;

import android.app.Application;

import com.alibaba.android.umbrella.export.UmbrellaServiceFetcher;
import com.taobao.weex.WXSDKEngine;
import com.tmall.campus.home.HomeTestSupport;

import com.alibaba.fastjson.JSONObject;
import com.taobao.android.weex.WeexCallback;
import com.taobao.android.weex.WeexInstanceImpl;
import com.taobao.android.weex.WeexValue;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** Weex modules: the built-in stream module fetches for a page; the monitor module registered by its launcher takes a page's calls. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class UmbrellaWeexModuleTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void streamFetchAnswersFromAFileAndReportsBadRequests() throws Exception {
        // A local file gives fetch a reachable url without any network.
        File answer = folder.newFile("list.json");
        Files.write(answer.toPath(), "{\"items\":[1,2]}".getBytes(StandardCharsets.UTF_8));
        WeexInstanceImpl page = new WeexInstanceImpl(HomeTestSupport.app(), "https://m.example.com/page.js");
        List<JSONObject> answers = new ArrayList<>();
        // Each answer is copied into a JSONObject so its fields can be read with typed getters.
        WeexCallback success = result -> answers.add(new JSONObject((java.util.Map<String, Object>) result));

        JSONObject get = new JSONObject();
        get.put("url", answer.toURI().toString());
        get.put("type", "json");
        // The failure callback is null, so every answer, good or bad, must arrive through success.
        page.callModule("stream", "fetch", WeexValue.of(get), WeexValue.of(success), WeexValue.of(null));
        JSONObject offline = new JSONObject();
        offline.put("url", "https://m.example.com/api");
        // A remote url cannot be reached in the test run and is expected to answer
        // ERR_CONNECT_FAILED.
        page.callModule("stream", "fetch", WeexValue.of(offline), WeexValue.of(success), WeexValue.of(null));
        // A request with no url is expected to answer ERR_INVALID_REQUEST.
        page.callModule("stream", "fetch", WeexValue.of(new JSONObject()), WeexValue.of(success), WeexValue.of(null));

        // One answer per call, in call order, which the index-based checks below depend on.
        assertEquals(3, answers.size());
        assertEquals(200, answers.get(0).getIntValue("status"));
        assertTrue(answers.get(0).getBooleanValue("ok"));
        // The file's JSON body is parsed into data, so its two-element items array is readable.
        assertEquals(2, answers.get(0).getJSONObject("data").getJSONArray("items").size());
        assertEquals("ERR_CONNECT_FAILED", answers.get(1).getString("statusText"));
        assertEquals("ERR_INVALID_REQUEST", answers.get(2).getString("statusText"));
    }

    @Test
    public void streamFetchAnswersARequestWhoseSetupFails() throws Exception {
        WeexInstanceImpl page = new WeexInstanceImpl(HomeTestSupport.app(), "https://m.example.com/page.js");
        List<JSONObject> answers = new ArrayList<>();
        WeexCallback success = result -> answers.add(new JSONObject((java.util.Map<String, Object>) result));

        JSONObject get = new JSONObject();
        get.put("url", "https://m.example.com/api");
        // A non-numeric timeout makes the request setup fail, yet one answer must still come back
        // with ok false.
        get.put("timeout", "soon");
        page.callModule("stream", "fetch", WeexValue.of(get), WeexValue.of(success), WeexValue.of(null));

        assertEquals(1, answers.size());
        assertFalse(answers.get(0).getBooleanValue("ok"));
    }

    @Test
    public void pageCallsReachTheMonitorThroughTheRegisteredModule() throws Exception {
        Application app = HomeTestSupport.app();
        // Registers the umbrella module with the engine before any call goes to it.
        UmbrellaWeexLauncher.launchUmbrella(app);

        // A failure commit with error code E42; the record below shows it stored as module, point
        // and "fail:" plus the code.
        assertTrue(WXSDKEngine.callModuleMethod(UmbrellaWeexLauncher.KEY_MODULE_UMBRELLA_WEEX, "commitFailure",
                "order", "submit", "E42", "timeout", null, Collections.emptyMap(), null, null));
        assertTrue(WXSDKEngine.callModuleMethod(UmbrellaWeexLauncher.KEY_MODULE_UMBRELLA_WEEX, "commitSuccess",
                "order", "submit", null, null, null, Collections.emptyMap()));
        // An unknown method is refused with false.
        assertFalse(WXSDKEngine.callModuleMethod(UmbrellaWeexLauncher.KEY_MODULE_UMBRELLA_WEEX, "noSuchMethod"));

        // Records use the form module|point|outcome.
        assertTrue(UmbrellaServiceFetcher.records().contains("order|submit|fail:E42"));
        assertTrue(UmbrellaServiceFetcher.records().contains("order|submit|success"));
    }
}
