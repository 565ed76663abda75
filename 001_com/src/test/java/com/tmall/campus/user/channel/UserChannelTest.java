/*
 * Starts the profile test app under the gateway root, runs the user init job, and idles until the
 * user SDK reports that it is inited. Each test then puts a link on the clipboard and runs the
 * clipboard task. The channel-source update request is looked for in the gateway's request log.
 * With a channel parameter the request is absent before sign-in and appears after Login.signIn,
 * carrying the channel value. Without one, the request is not sent even when signed in.
 */
package com.tmall.campus.user.channel;

import android.app.Application;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;

import com.taobao.login4android.Login;
import com.tmall.campus.and.init.ClipBoardTask;
import com.tmall.campus.home.HomeTestSupport;
import com.tmall.campus.profile.ProfileTestSupport;
import com.tmall.campus.user.UserCenter;
import com.tmall.campus.user.UserInitJob;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** A channel link on the clipboard at the main page: reported once the user has signed in. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class UserChannelTest extends HomeTestSupport {
    /**
     * Matched as a substring of the request log.
     */
    private static final String API = "mtop.tmall.campus.member.user.channel.source.update";
    private Application app;

    @Before
    public void setUp() throws Exception {
        app = ProfileTestSupport.start(gateway.getRoot());
        new UserInitJob().run();
        // Blocks until the user SDK has inited, so the sign-in calls in the tests run against an
        // inited SDK.
        ProfileTestSupport.idleUntil(() -> UserCenter.INSTANCE.isSDKInited());
    }

    @Test
    public void channelLinkIsReportedAfterSignIn() throws Exception {
        ((ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE))
                .setPrimaryClip(ClipData.newPlainText("link", "https://m.example.com/invokeApp?channel=poster_autumn"));
        ClipBoardTask.INSTANCE.init();
        ProfileTestSupport.settle();
        // Checked after settling, so any request the task might send before sign-in has had time
        // to reach the log.
        assertFalse(ProfileTestSupport.requests(gateway.getRoot()).contains(API));

        Login.signIn(null);
        ProfileTestSupport.idleUntil(() -> ProfileTestSupport.requests(gateway.getRoot()).contains(API));
        String log = ProfileTestSupport.requests(gateway.getRoot());
        // Only the log from the first occurrence of the API onward is searched, so the channel
        // value must follow that request.
        assertTrue(log, log.substring(log.indexOf(API)).contains("poster_autumn"));
    }

    @Test
    public void signedInLinkWithoutChannelIsNotReported() throws Exception {
        // Here the user signs in before the clipboard is set, the reverse of the order in the
        // other test.
        Login.signIn(null);
        ProfileTestSupport.settle();
        ((ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE))
                .setPrimaryClip(ClipData.newPlainText("link", "https://m.example.com/invokeApp?from=poster"));
        ClipBoardTask.INSTANCE.init();
        ProfileTestSupport.settle();
        assertFalse(ProfileTestSupport.requests(gateway.getRoot()).contains(API));
    }
}
