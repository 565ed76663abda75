/*
 * Calls the community's JS bridges the way a web page would, with a real WVCallBackContext. Each
 * test first calls callback(), which starts the app, signs in an "authSuccess" student, opens a
 * host page and builds a bridge web view whose scripts go into the shared queue. The publishPost
 * test then looks for the started PostActivity and reads the topic from its publish_config extra.
 * The getFlowers test reads the callback script that the bridge sends back through the queue.
 */
package com.tmall.campus.community.post.plugin;

import android.app.Application;
import android.content.Intent;
import android.taobao.windvane.jsbridge.WVCallBackContext;
import android.taobao.windvane.webview.IWVWebView;

import androidx.appcompat.app.AppCompatActivity;

import com.tmall.campus.community.CommunityTestSupport;
import com.tmall.campus.community.post.config.PublishConfig;
import com.tmall.campus.community.post.ui.PostActivity;
import com.tmall.campus.flower.FlowerJsBridge;
import com.tmall.campus.home.HomeTestSupport;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.concurrent.LinkedBlockingQueue;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The community's JS bridges as a page calls them: publishPost opens the publisher with the page's topic; getFlowers answers the balance. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class CommunityJsBridgesTest {
    @Rule
    public TemporaryFolder gateway = new TemporaryFolder();
    /**
     * Collects the scripts that the bridge view is given to run; the getFlowers test reads its
     * answer from here, so it must be filled and polled in order.
     */
    private final LinkedBlockingQueue<String> scripts = new LinkedBlockingQueue<>();
    /**
     * Set by callback(); it is null until that helper has run, so every test must call it first.
     */
    private AppCompatActivity page;

    @After
    public void tearDown() {
        System.clearProperty("mtop.responses.dir");
    }

    /**
     * Does all the per-test setup and returns a callback for one plugin/action pair; "tok-1" is
     * the callback token the context carries.
     */
    private WVCallBackContext callback(String plugin, String action) throws Exception {
        CommunityTestSupport.start(gateway.getRoot());
        CommunityTestSupport.student(gateway.getRoot(), "authSuccess");
        CommunityTestSupport.signIn();
        // Only the bound flag is awaited here, not the auth status.
        CommunityTestSupport.idleUntil(com.tmall.campus.user.UserCenter.INSTANCE::isBindTB);
        page = CommunityTestSupport.host();
        IWVWebView webView = HomeTestSupport.bridgeView(page, scripts);
        return new WVCallBackContext(webView, "tok-1", plugin, action);
    }

    @Test
    public void publishPostOpensThePublisherWithThePagesTopic() throws Exception {
        WVCallBackContext callback = callback(PostJsBridge.PLUGIN_NAME, PostJsBridge.ACTION_PUBLISH);
        // The params hold one topic t1001 and a minContentNumber of 5; true from execute means the
        // action was accepted.
        assertTrue(new PostJsBridge().execute(PostJsBridge.ACTION_PUBLISH,
                "{\"topicList\":[{\"topicId\":\"t1001\",\"topicName\":\"周末去哪儿\",\"topicDeletable\":false}],\"minContentNumber\":5}", callback));
        // A start may be recorded on the page or on its application, so the wait accepts either.
        CommunityTestSupport.idleUntil(() -> shadowOf(page).peekNextStartedActivity() != null
                || shadowOf(page.getApplication()).peekNextStartedActivity() != null);
        Intent started = shadowOf(page).getNextStartedActivity();
        if (started == null) {
            started = shadowOf(page.getApplication()).getNextStartedActivity();
        }
        assertEquals(PostActivity.class.getName(), started.getComponent().getClassName());
        // publish_config is the parcelable extra that carries the topic list into the publisher.
        PublishConfig config = started.getParcelableExtra("publish_config");
        assertNotNull(config);
        assertEquals("t1001", config.getTopicList().get(0).getTopicId());
    }

    @Test
    public void getFlowersAnswersTheBalance() throws Exception {
        WVCallBackContext callback = callback(FlowerJsBridge.PLUGIN_NAME, FlowerJsBridge.ACTION_GET_FLOWERS);
        assertTrue(new FlowerJsBridge().execute(FlowerJsBridge.ACTION_GET_FLOWERS, "{}", callback));
        // The answer arrives asynchronously as a script, so the test waits until one is queued.
        CommunityTestSupport.idleUntil(() -> !scripts.isEmpty());
        String script = scripts.poll();
        // The script is passed as the failure message so that a mismatch shows what was sent; any
        // script holding onSuccess, totalFlowers and 12 passes.
        assertTrue(script, script.contains("onSuccess") && script.contains("totalFlowers") && script.contains("12"));
    }
}
