package com.tmall.campus.messager;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.taobao.login4android.Login;
import com.tmall.campus.home.HomeTestSupport;
import com.tmall.campus.user.UserCenter;
import com.tmall.campus.user.UserInitJob;
import com.tmall.campus.utils.AppInfo;

import org.junit.After;
import org.junit.rules.TemporaryFolder;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The app's start as far as the messager needs it: backend folder, launch jobs, sign-in, IM login (the shared set-up: HomeTestSupport). */
public class ImTestSetup extends HomeTestSupport {
    /** The test's folder (a test extending this class gets it, and is signed out after each test). */
    public final TemporaryFolder tmp = gateway;

    protected ImTestSetup() {}

    @After
    public void signOutAfter() {
        signOut();
    }

    /** Copies the shipped backend answers into a fresh folder (the requests log lands there). */
    public static File gateway(TemporaryFolder tmp) throws Exception {
        return answers(tmp.newFolder("mtop"));
    }

    /** The launch jobs the messager rests on, then the app's sign-in. */
    public static void startAndSignIn() {
        AppInfo.INSTANCE.initBaseComponent(app());
        network();
        new UserInitJob().run();
        idleUntil(() -> UserCenter.INSTANCE.isSDKInited());
        Login.signIn("");
        idleUntil(UserCenter.INSTANCE::isLoginSync);
    }

    /** Sign-in, then the messager's launch job; waits until the IM session is up. */
    public static void imLoggedIn() {
        startAndSignIn();
        new MessagerInitJob().run();
        idleUntil(LoginHandler.INSTANCE::isLogin);
    }

    /** Signs out (the IM session and its store go with it) and drops the test's settings. */
    public static void signOut() {
        Login.logout();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        System.clearProperty("mtop.responses.dir");
        System.clearProperty("im.peer.dir");
    }

    /** The chat screens' start: the shipped answers in tmp, the app's and the IM sign-in, the router; a screen to start routes from. */
    public AppCompatActivity imHost() throws Exception {
        gateway(tmp);
        imLoggedIn();
        router();
        return host();
    }

    /** The app's router as its launch job sets it up. */
    public static void router() {
        new com.tmall.campus.route.RouterInitJob().run();
    }

    /** A plain screen to start routes from. */
    public static AppCompatActivity host() {
        return page();
    }

    /** Opens the screen that the route started (from the given screen or the app). */
    public static <T extends Activity> T open(Activity from, Class<T> type) {
        Intent next = shadowOf(from).getNextStartedActivity();
        if (next == null) next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertNotNull("no screen was started", next);
        assertEquals(type.getName(), next.getComponent().getClassName());
        T screen = Robolectric.buildActivity(type, next).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return screen;
    }

    /** Whether a shown text view holds the text (recycler rows included once laid out). */
    public static boolean shows(View view, String text) {
        if (view.getVisibility() != View.VISIBLE) return false;
        if (view instanceof TextView && String.valueOf(((TextView) view).getText()).contains(text)) return true;
        if (view instanceof com.tmall.campus.ui.widget.LatexParseView) {
            // The formula view parses what it is given once its page is there; until then it keeps it.
            Object kept = org.robolectric.util.ReflectionHelpers.getField(view, "notShowContent");
            if (String.valueOf(kept).contains(text)) return true;
        }
        if (view instanceof android.webkit.WebView) {
            String script = shadowOf((android.webkit.WebView) view).getLastEvaluatedJavascript();
            if (script != null && script.contains(text)) return true;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            if (group.getChildCount() == 0 || group instanceof androidx.recyclerview.widget.RecyclerView) {
                group.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                        View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
                group.layout(0, 0, 1080, 1920);
            }
            for (int i = 0; i < group.getChildCount(); i++) {
                if (shows(group.getChildAt(i), text)) return true;
            }
        }
        return false;
    }

    /** Clicks the list row that shows the text. */
    public static void clickRow(View view, String text) {
        if (view instanceof androidx.recyclerview.widget.RecyclerView) {
            ViewGroup list = (ViewGroup) view;
            for (int i = 0; i < list.getChildCount(); i++) {
                if (shows(list.getChildAt(i), text)) {
                    list.getChildAt(i).performClick();
                    return;
                }
            }
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) clickRow(((ViewGroup) view).getChildAt(i), text);
        }
    }

    /** Waits until the view shows the text; on a time-out tells what it shows instead. */
    public static void waitShows(View view, String text) {
        idle(() -> shows(view, text));
        StringBuilder seen = new StringBuilder();
        texts(view, seen);
        assertTrue("'" + text + "' not shown; shown: " + seen, shows(view, text));
    }

    static void texts(View view, StringBuilder out) {
        if (view instanceof TextView) out.append('[').append(((TextView) view).getText()).append(']');
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) texts(((ViewGroup) view).getChildAt(i), out);
        }
    }

    /**
     * The window's own layout pass (the screen's size, the layouts' own params) after finding the list's row that
     * shows the text: the list and the row must have a height and the row must start within the list.
     */
    public static View laidOutRow(View list, String text) {
        ViewGroup group = (ViewGroup) laidOut(list);
        View row = null;
        for (int i = 0; i < group.getChildCount() && row == null; i++) {
            if (shows(group.getChildAt(i), text)) row = group.getChildAt(i);
        }
        assertNotNull("no row shows '" + text + "'", row);
        laidOut(list);
        assertSame("row '" + text + "' left the list", list, row.getParent());
        assertTrue("row '" + text + "' has no height", row.getHeight() > 0);
        assertTrue("row '" + text + "' lies outside the list", row.getTop() < list.getHeight() && row.getBottom() > 0);
        return row;
    }

    /** The window's own layout pass; the view must then have a size (a tap target, a list). */
    public static View laidOut(View view) {
        view.getRootView().requestLayout();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue("no size: " + view, view.getWidth() > 0 && view.getHeight() > 0);
        return view;
    }

    /** The dialog of the given type that the screen shows (after the looper ran). */
    public static <T extends androidx.fragment.app.DialogFragment> T dialog(AppCompatActivity screen, Class<T> type) {
        shadowOf(Looper.getMainLooper()).idle();
        for (androidx.fragment.app.Fragment f : screen.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(f)) return type.cast(f);
        }
        throw new AssertionError("no " + type.getSimpleName() + " shown");
    }

    /** Writes a backend answer in the gateway's shape (data, and the stream frames if any) into the backend folder. */
    public static void answer(File gateway, String api, String data, String... frames) throws Exception {
        org.json.JSONObject root = new org.json.JSONObject().put("api", api).put("v", "1.0")
                .put("ret", new org.json.JSONArray().put("SUCCESS::调用成功")).put("data", new org.json.JSONObject(data));
        if (frames.length > 0) {
            org.json.JSONArray stream = new org.json.JSONArray();
            for (String f : frames) stream.put(new org.json.JSONObject().put("data", f));
            root.put("stream", stream);
        }
        java.nio.file.Files.write(new File(gateway, api + ".json").toPath(), root.toString().getBytes("UTF-8"));
    }

    public static boolean shows(Activity screen, String text) {
        return shows(screen.getWindow().getDecorView(), text);
    }
}
