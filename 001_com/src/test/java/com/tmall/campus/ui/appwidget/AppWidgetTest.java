/*
 * Drives the widget JS bridge the way a page would and reads its answers from a queue of scripts
 * that the bridge web view is asked to run. The first test turns on pin support in the shadow
 * AppWidgetManager. It asks whether a widget type is added, adds it, asks again, and then looks
 * for the pin-success broadcast. The second test leaves pin support unset and checks that adding
 * opens the manual guide dialog, and that the guide's right arrow moves it on. After each add, and
 * after tapping the arrow, the main looper is idled so that work posted there runs before the next
 * check.
 */
package com.tmall.campus.ui.appwidget;

import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.taobao.windvane.jsbridge.WVCallBackContext;
import android.taobao.windvane.webview.IWVWebView;

import androidx.appcompat.app.AppCompatActivity;

import com.tmall.campus.bizwebview.plugin.WidgetJsBridge;
import com.tmall.campus.home.HomeTestSupport;
import com.tmall.campus.utils.AppInfo;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** App widgets as a page adds them: a pin request where the launcher pins widgets, else the manual guide, whose arrow steps through it. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class AppWidgetTest {
    /**
     * Answers arrive here in order, and each call polls exactly one of them, so every bridge
     * action must be followed by reading its own answer.
     */
    private final LinkedBlockingQueue<String> scripts = new LinkedBlockingQueue<>();
    private AppCompatActivity activity;
    private WVCallBackContext callback;

    @Before
    public void setUp() {
        // Set first, so that any code reaching AppInfo's context during a test gets the
        // Robolectric application.
        AppInfo.INSTANCE.setAppContext(RuntimeEnvironment.getApplication());
        // setup() takes the activity through create, start and resume, so its fragment manager can
        // host the guide dialog.
        activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        IWVWebView webView = HomeTestSupport.bridgeView(activity, scripts);
        // Shared by every call, and "tok-w" marks the answers; the action that actually runs is
        // the one passed to execute, not the "addWidget" label given here.
        callback = new WVCallBackContext(webView, "tok-w", WidgetJsBridge.PLUGIN_NAME, "addWidget");
    }

    /**
     * Fails the test unless execute accepts the action (returns true) and an answer script arrives
     * within 10 seconds.
     */
    private String call(String action, String params) throws InterruptedException {
        assertTrue(new WidgetJsBridge().execute(action, params, callback));
        String script = scripts.poll(10, TimeUnit.SECONDS);
        assertNotNull("the bridge never answered", script);
        return script;
    }

    @Test
    public void pinnedWidgetIsReportedAdded() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // The second test leaves this unset and gets the manual guide instead of a pin request.
        shadowOf(AppWidgetManager.getInstance(app)).setRequestPinAppWidgetSupported(true);
        // The same query is reused before and after adding, so the only difference between the two
        // answers is the pin.
        String check = "{\"widgetTypeList\":[\"AI_FORTUNE_TELLING\"]}";
        assertTrue(call("isWidgetAdded", check).contains("false"));

        // onSuccess only acknowledges the request; idling the main looper lets the queued pin
        // result run before the next query.
        assertTrue(call("addWidget", "{\"widgetType\":\"AI_FORTUNE_TELLING\"}").contains("onSuccess"));
        ShadowLooper.idleMainLooper();

        assertTrue(call("isWidgetAdded", check).contains("true"));
        boolean told = false;
        // Any broadcast the application sent with the success action counts; its order and extras
        // are not checked.
        for (Intent sent : shadowOf(app).getBroadcastIntents()) {
            told |= AppWidgetHelper.ACTION_PIN_WIDGET_SUCCESS.equals(sent.getAction());
        }
        assertTrue("pin success not broadcast", told);
    }

    @Test
    public void withoutPinSupportTheManualGuideOpens() throws Exception {
        // The answer is not checked here, because with pin support unset the add is expected to
        // fall back to the guide.
        call("addWidget", "{\"widgetType\":\"AI_ASSISTANT_SMALL\"}");
        ShadowLooper.idleMainLooper();
        // Looked up by its tag; the cast fails the test if some other fragment holds that tag.
        WidgetManualGuideDialog guide = (WidgetManualGuideDialog) activity.getSupportFragmentManager().findFragmentByTag("widget_manual_guide");
        assertNotNull(guide);
        android.content.Context c = activity;
        // The expected title is the add-title format filled with the assistant widget's name, so
        // the guide must name the widget type that was requested.
        String title = c.getString(com.tmall.campus.R.string.widget_add_title, c.getString(com.tmall.campus.R.string.ai_assistant_widget_title));
        assertTrue(com.tmall.campus.home.HomeTestSupport.shows(guide.requireView(), title));
        // A zero height would mean the picture banner was laid out empty.
        assertTrue("the guide's pictures get no room", guide.banner.getHeight() > 0);
        // After this tap and an idle, the guide must show the which-step text formatted with 二.
        guide.requireView().findViewById(com.tmall.campus.R.id.fl_right_arrow).performClick();
        ShadowLooper.idleMainLooper();
        assertTrue(com.tmall.campus.home.HomeTestSupport.shows(guide.requireView(), c.getString(com.tmall.campus.R.string.widget_which_step, "二")));
    }
}
