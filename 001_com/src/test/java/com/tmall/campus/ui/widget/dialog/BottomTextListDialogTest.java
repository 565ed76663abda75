/*
 * Installs a map app's package in the shadow package manager, calls the open-API bridge's pathPlan
 * with start and destination values, and waits for a bottom text list dialog to appear. It then
 * checks that the dialog has a laid-out row bearing the map app's name and taps that row. The tap
 * must start a VIEW intent whose data begins with the map app's route-plan scheme, and the page
 * must get an answer carrying the call's token. The dialog helper only returns a dialog once its
 * view exists.
 */
package com.tmall.campus.ui.widget.dialog;

import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.taobao.windvane.jsbridge.WVCallBackContext;
import android.taobao.windvane.webview.IWVWebView;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import com.tmall.campus.bizwebview.openapi.OpenApiJsBridge;
import com.tmall.campus.home.HomeTestSupport;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import static com.tmall.campus.home.HomeTestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** A web page's route planning: the bottom text list offers the installed map app; tapping it opens the route in AMap and answers the page. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class BottomTextListDialogTest {

    @Test
    public void routePlanListsTheMapAppAndOpensTheRoute() throws Exception {
        Application app = start();
        PackageInfo amap = new PackageInfo();
        amap.packageName = "com.autonavi.minimap";
        // The package is registered before pathPlan runs, because the list is expected to show the
        // map row only when that app is installed.
        shadowOf(app.getPackageManager()).installPackage(amap);
        AppCompatActivity activity = page();
        LinkedBlockingQueue<String> scripts = new LinkedBlockingQueue<>();
        IWVWebView webView = HomeTestSupport.bridgeView(activity, scripts);
        // Every param is a JSON string, the numbers included.
        new OpenApiJsBridge().execute("pathPlan", "{\"slat\":\"30.27\",\"slon\":\"120.15\",\"dlat\":\"30.28\",\"dlon\":\"120.16\","
                + "\"dname\":\"图书馆\",\"t\":\"2\"}", new WVCallBackContext(webView, "tok-p", OpenApiJsBridge.PLUGIN_NAME, "pathPlan"));
        // The dialog may be shown later, so the test waits until one exists with a view.
        waitFor(() -> dialog(activity) != null);

        BottomTextListDialog dialog = dialog(activity);
        assertNotNull("no bottom list", dialog);
        View row = find(dialog.requireView(), activity.getString(com.tmall.campus.R.string.amap));
        assertNotNull("no map row", row);
        assertTrue("map row not laid out", row.getHeight() > 0);
        row.performClick();

        // getNextStartedActivity removes and returns the oldest intent started on the application,
        // which is the first launch since start().
        Intent route = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, route.getAction());
        assertTrue(route.getDataString(), route.getDataString().startsWith("androidamap://route/plan/"));
        // String.valueOf turns a missed answer (poll returning null after 10 seconds) into "null",
        // so the assertion fails rather than throwing.
        assertTrue(String.valueOf(scripts.poll(10, TimeUnit.SECONDS)).contains("tok-p"));
    }

    /**
     * Returns the first BottomTextListDialog whose view has been created, or null; one attached
     * without a view is skipped, so requireView on the result does not throw.
     */
    private static BottomTextListDialog dialog(AppCompatActivity activity) {
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
            if (f instanceof BottomTextListDialog && f.getView() != null) return (BottomTextListDialog) f;
        }
        return null;
    }
}
