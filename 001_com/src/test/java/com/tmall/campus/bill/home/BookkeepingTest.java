/*
 * Covers two ways into AI bookkeeping. routeOpensTheMonthSummary signs in, resolves
 * /ai/bookkeeping to BillHomeActivity, builds it and waits for the expense amount. It then checks
 * that the recent-bills list sits inside a FixedSmartRefreshLayout, and that tapping a row adds a
 * fragment tagged bill_detail. bridgeOpensTheBillInput registers the web-view plugins and creates
 * the AIBookkeeping plugin for a WVWebView in a plain page. It calls openInput in create mode and
 * checks that the started intent carries those BillParams.
 */
package com.tmall.campus.bill.home;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.taobao.windvane.jsbridge.WVApiPlugin;
import android.taobao.windvane.jsbridge.WVCallBackContext;
import android.taobao.windvane.jsbridge.WVPluginManager;
import android.taobao.windvane.webview.WVWebView;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import androidx.appcompat.app.AppCompatActivity;

import com.tmall.campus.R;
import com.tmall.campus.bill.bean.BillParams;
import com.tmall.campus.bill.manual.ManualBillActivity;
import com.tmall.campus.bizwebview.BizWebViewInitJob;
import com.tmall.campus.home.HomeTestSupport;
import com.tmall.campus.ui.widget.FixedSmartRefreshLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** AI bookkeeping: its route opens the month summary, and the AIBookkeeping JS bridge (registered with the others) opens the bill input. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class BookkeepingTest extends HomeTestSupport {
    @Test
    public void routeOpensTheMonthSummary() throws Exception {
        // Only the month-summary answer is copied from the shared answer folder.
        answers(gateway.getRoot(), "../stubs/data/mtop", "mtop.tmall.campus.content.ai.accounting.home.summary");
        signIn(start());
        // open returns the Intent the route resolves to; Robolectric then builds the screen from
        // that Intent.
        Intent intent = open("/ai/bookkeeping");
        assertEquals(BillHomeActivity.class.getName(), intent.getComponent().getClassName());
        Activity activity = Robolectric.buildActivity(BillHomeActivity.class, intent).setup().get();
        TextView expense = activity.findViewById(R.id.tv_expense_amount);
        // The amount loads after setup, so the test waits; contentEquals compares the CharSequence
        // without calling toString.
        waitFor(() -> "1,236.50".contentEquals(expense.getText()));
        assertEquals("1,236.50", expense.getText().toString());

        // the recent bills are laid out inside the pull-to-refresh page, and a tap opens the bill's detail
        RecyclerView bills = activity.findViewById(R.id.rv_recent_bills);
        // Waits for a child row with non-zero height, so the later click reaches a laid-out view.
        waitFor(() -> bills.getChildCount() > 0 && bills.getChildAt(0).getHeight() > 0);
        assertTrue("recent bills not laid out", bills.getChildCount() > 0 && bills.getChildAt(0).getHeight() > 0);
        View parent = bills;
        while (parent != null && !(parent instanceof FixedSmartRefreshLayout)) parent = (View) parent.getParent();
        assertNotNull("the bills are not inside the refresh layout", parent);
        // Starting from the view found for this category text, the loop climbs to the first
        // ancestor that has a click listener.
        View bill = find(bills, "餐饮");
        while (bill != null && !bill.hasOnClickListeners()) bill = (View) bill.getParent();
        assertNotNull("no tappable bill row", bill);
        settle(); // the page's taps are throttled: half a second passes on its clock before a tap counts
        bill.performClick();
        // The detail opens as a fragment tagged bill_detail, not as a new activity.
        waitFor(() -> ((FragmentActivity) activity).getSupportFragmentManager().findFragmentByTag("bill_detail") != null);
        assertNotNull("bill detail not opened", ((FragmentActivity) activity).getSupportFragmentManager().findFragmentByTag("bill_detail"));
    }

    @Test
    public void bridgeOpensTheBillInput() throws Exception {
        start();
        // Registers the JS bridge plugins, which createPlugin then looks up by name.
        new BizWebViewInitJob().initBizPlugins();
        // a web page shown in an app screen calls the bridge
        AppCompatActivity page = page();
        WVWebView web = new WVWebView(page);
        // The assertion below expects a plugin instance for the name AIBookkeeping.
        WVApiPlugin plugin = WVPluginManager.createPlugin("AIBookkeeping", page, web);
        assertNotNull("AIBookkeeping is not registered", plugin);
        // Calls the openInput action with JSON params that set mode to create; the callback
        // context wraps the same web view.
        plugin.execute("openInput", "{\"mode\":\"create\"}", new WVCallBackContext(web));
        waitFor(() -> shadowOf(page).peekNextStartedActivity() != null);
        // getNextStartedActivity removes the intent that was peeked at above.
        Intent started = shadowOf(page).getNextStartedActivity();
        assertNotNull("the bridge opened no screen", started);
        assertEquals(ManualBillActivity.class.getName(), started.getComponent().getClassName());
        // The mode travels inside a Serializable BillParams stored under bill_params.
        assertEquals("create", ((BillParams) started.getSerializableExtra("bill_params")).getMode());
    }
}
