/*
 * Tests MTOPApiOnceFetcher, which hands the next answer of a watched API to a registered callback.
 * The first test starts the app, runs MtopInitJob and then network(), and registers two watchers
 * for the same API. It unregisters the first, then makes two cipher-create calls, and only the
 * newest watcher may get exactly one detail. The second test feeds process an answer with no API
 * name and checks that no watcher fires. After each test, the property naming the reply folder is
 * cleared.
 */
package com.tmall.campus.baseapi.mtop;

import android.app.Application;

import com.tmall.campus.and.share.cipher.ShareCipherService;
import com.tmall.campus.apicenter.APICenter;
import com.tmall.campus.launcher.job.MtopInitJob;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

import static com.tmall.campus.home.HomeTestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** The one-shot mtop capture: the next answer of a watched API reaches its callback once, through the app's mtop filters.
 *  FAULT: when a second watcher replaced the first for the same API, unregistering the first dropped the second's watch. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class OnceFetcherTest {
    private static final String API = "mtop.tmall.campus.guide.user.share.cipher.create";

    @Rule
    public TemporaryFolder gateway = new TemporaryFolder();

    @After
    public void tearDown() {
        // Clears the reply-folder property, so it does not outlive this test's TemporaryFolder.
        System.clearProperty("mtop.responses.dir");
    }

    @Test
    public void nextAnswerReachesTheNewestWatcherOnce() throws Exception {
        // Copies the cipher-create answer from the shared answer folder into gateway.
        answers(gateway.getRoot(), "../stubs/data/mtop", API);
        app();
        // MtopInitJob runs before network(), so the calls below go through the app's mtop filters.
        new MtopInitJob().run();
        network();
        List<MTOPApiOnceFetcher.MTOPDetailInfo> first = new ArrayList<>();
        List<MTOPApiOnceFetcher.MTOPDetailInfo> second = new ArrayList<>();
        // Kept in a variable because unregister needs the same instance; writing first::add again
        // would create a different object.
        MTOPApiOnceFetcher.OnceFetchCallback leftPage = first::add;
        MTOPApiOnceFetcher.INSTANCE.registerFetchTargetApiCallback(API, leftPage);
        // A second watcher for the same API, registered after the first.
        MTOPApiOnceFetcher.INSTANCE.registerFetchTargetApiCallback(API, second::add);
        // the first page closes after the second one opened
        MTOPApiOnceFetcher.INSTANCE.unregisterFetchTargetApiCallback(leftPage);

        ShareCipherService service = APICenter.get().create(ShareCipherService.class);
        service.cipherCreate("DZ_POST_SHARE", null, null).execute();
        // A second call checks that the watch is spent after one answer, so second.size() stays at
        // 1.
        service.cipherCreate("DZ_POST_SHARE", null, null).execute();

        assertEquals(0, first.size());
        assertEquals(1, second.size());
        // The detail names the watched API, and its body holds the cipher text from the answer
        // file.
        assertEquals(API, second.get(0).getApiName());
        assertTrue(second.get(0).getResponseBody().contains("CAMPUS-CIPHER-7F3K"));
    }

    @Test
    public void anAnswerWithoutAnApiNameReachesNoWatcher() {
        List<MTOPApiOnceFetcher.MTOPDetailInfo> watched = new ArrayList<>();
        MTOPApiOnceFetcher.OnceFetchCallback watcher = watched::add;
        MTOPApiOnceFetcher.INSTANCE.registerFetchTargetApiCallback(API, watcher);
        // Every argument is null except a body of "{}"; with no API name, the registered watcher
        // must not match.
        MTOPApiOnceFetcher.INSTANCE.process(null, null, null, null, "{}");
        // Unregisters so that the watcher does not stay in the singleton for later tests.
        MTOPApiOnceFetcher.INSTANCE.unregisterFetchTargetApiCallback(watcher);
        assertEquals(0, watched.size());
    }
}
