/*
 * Builds an AppCompat-themed activity with a recording bridge web view and a callback with token
 * "tok-1", logging out first so that no user is signed in. Each test runs one UserJsBridge action
 * and reads the first script the web view receives. getInfo fails with USER_NOT_LOGIN and the
 * token. An unknown action still returns true from execute but fails with a not-supported message.
 */
package com.tmall.campus.user.plugin;

import android.app.Application;
import android.taobao.windvane.jsbridge.WVCallBackContext;
import android.taobao.windvane.webview.IWVWebView;

import androidx.appcompat.app.AppCompatActivity;

import com.tmall.campus.home.HomeTestSupport;
import com.tmall.campus.utils.AppInfo;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/** The user JS bridge as a page calls it: answers through the web view's callback script. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class UserJsBridgeTest {
    private final LinkedBlockingQueue<String> scripts = new LinkedBlockingQueue<>();
    private WVCallBackContext callback;

    @Before
    public void setUp() {
        AppInfo.INSTANCE.setAppContext(RuntimeEnvironment.getApplication());
        // Logging out keeps a sign-in left by an earlier test out of getInfo's answer.
        com.taobao.login4android.Login.logout();
        ActivityController<AppCompatActivity> page = Robolectric.buildActivity(AppCompatActivity.class);
        // AppCompatActivity throws on create without an AppCompat theme, so the theme is set
        // before setup().
        page.get().setTheme(androidx.appcompat.R.style.Theme_AppCompat);
        AppCompatActivity activity = page.setup().get();
        // The page's web view: runs posted work at once and records the scripts it is asked to run.
        IWVWebView webView = HomeTestSupport.bridgeView(activity, scripts);
        // The plugin and method names here only label the callback; the action that runs is the
        // one passed to execute.
        callback = new WVCallBackContext(webView, "tok-1", "UserJsBridge", "getInfo");
    }

    /**
     * Blocks for up to 10 seconds for the next script and fails the test if none arrives.
     */
    private String answer() throws InterruptedException {
        String script = scripts.poll(10, TimeUnit.SECONDS);
        assertNotNull("the bridge never answered", script);
        return script;
    }

    @Test
    public void getInfoWithoutSignInAnswersUserNotLogin() throws Exception {
        assertTrue(new UserJsBridge().execute("getInfo", "{}", callback));
        String script = answer();
        assertTrue(script, script.contains("onFailure") && script.contains("tok-1") && script.contains("USER_NOT_LOGIN"));
    }

    @Test
    public void unknownActionIsAnsweredWithAnError() throws Exception {
        // execute still returns true for an unsupported action; the failure is reported through
        // the callback.
        assertTrue(new UserJsBridge().execute("deleteEverything", "{}", callback));
        String script = answer();
        assertTrue(script, script.contains("onFailure") && script.contains("deleteEverything is not supported"));
    }
}
