/*
 * Checks MainRepository.getQuickLinkDetail against answers written into the inherited gateway
 * folder. A success answer must be parsed into categories and links, and a failed ret must give no
 * data and the UNKNOWN code. Each test writes its JSON to <API>.json just before the call, and the
 * suspend function is run to completion with runBlocking so the test thread gets the result. The
 * request log in the same folder confirms that the API was actually called.
 */
package com.tmall.campus.home.api;

import android.app.Application;

import com.tmall.campus.apicenter.bean.ErrorCode;
import com.tmall.campus.apicenter.bean.BaseResponse;
import com.tmall.campus.home.HomeTestSupport;
import com.tmall.campus.home.main.bean.QuickLinkDetail;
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

import kotlin.coroutines.EmptyCoroutineContext;
import kotlinx.coroutines.BuildersKt;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** The home main page's quick links: fetched from their mtop API and mapped, or a failure code. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class MainRepositoryTest extends HomeTestSupport {
    private static final String API = "mtop.tmall.campus.app.quicklink.detail.get";

    @Before
    public void setUp() {
        // Points the mtop answers at this test's folder before the client starts; the inherited
        // @After clears the setting.
        System.setProperty("mtop.responses.dir", gateway.getRoot().getPath());
        AppInfo.INSTANCE.setAppContext(RuntimeEnvironment.getApplication());
        // Starts the client only once per JVM, because APICenter keeps its instance.
        network();
    }

    private BaseResponse<QuickLinkDetail> fetch(String json) throws Exception {
        // Overwrites any earlier answer, so each call serves exactly the JSON it was given.
        Files.write(new File(gateway.getRoot(), API + ".json").toPath(), json.getBytes(StandardCharsets.UTF_8));
        // runBlocking with an empty context runs the suspend call on this thread and returns its
        // value; the lambda takes the place of the Kotlin block, with cont as the continuation.
        return BuildersKt.runBlocking(EmptyCoroutineContext.INSTANCE,
                (scope, cont) -> MainRepository.INSTANCE.getQuickLinkDetail(cont));
    }

    @Test
    public void quickLinksAreFetchedAndMapped() throws Exception {
        // priority is sent as a string and type as a number; the assertions check that type
        // arrives as Integer 1.
        BaseResponse<QuickLinkDetail> response = fetch("{\"api\":\"" + API + "\",\"v\":\"1.0\",\"ret\":[\"SUCCESS::ok\"],"
                + "\"data\":{\"quickLinkCategoryList\":[{\"categoryName\":\"study\",\"quickLinkList\":"
                + "[{\"title\":\"Library\",\"jumpUrl\":\"/school/choose\",\"priority\":\"2\",\"type\":1}]}]}}");
        assertTrue(String.valueOf(response), response.isSuccessful());
        QuickLinkDetail.QuickLinkCategory category = response.getData().getQuickLinkCategoryList().get(0);
        assertEquals("study", category.getCategoryName());
        assertEquals("Library", category.getQuickLinkList().get(0).getTitle());
        assertEquals(Integer.valueOf(1), category.getQuickLinkList().get(0).getType());
        // The gateway logs each request to requests.log in the same folder.
        String log = requests(gateway.getRoot());
        assertTrue(log, log.contains(API));
    }

    @Test
    public void failedCallGivesNoDataAndAServerErrorCode() throws Exception {
        // This failure ret is expected to surface as ErrorCode.UNKNOWN with null data.
        BaseResponse<QuickLinkDetail> response = fetch("{\"api\":\"" + API + "\",\"v\":\"1.0\",\"ret\":[\"FAIL_BIZ_PAGE_OFFLINE::offline\"],\"data\":{}}");
        assertFalse(response.isSuccessful());
        assertEquals(ErrorCode.UNKNOWN, response.getCode());
        assertNull(response.getData());
    }
}
