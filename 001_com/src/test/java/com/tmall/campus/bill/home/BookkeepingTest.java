package com.tmall.campus.bill.home;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.taobao.windvane.jsbridge.WVApiPlugin;
import android.taobao.windvane.jsbridge.WVCallBackContext;
import android.taobao.windvane.jsbridge.WVPluginManager;
import android.taobao.windvane.webview.WVWebView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.tmall.campus.R;
import com.tmall.campus.bill.bean.BillParams;
import com.tmall.campus.bill.manual.ManualBillActivity;
import com.tmall.campus.bizwebview.BizWebViewInitJob;
import com.tmall.campus.home.HomeTestSupport;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

/** AI bookkeeping: its route opens the month summary, and the AIBookkeeping JS bridge (registered with the others) opens the bill input. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class BookkeepingTest extends HomeTestSupport {
    @Test
    public void routeOpensTheMonthSummary() throws Exception {
        answers(gateway.getRoot(), "../stubs/data/mtop", "mtop.tmall.campus.content.ai.accounting.home.summary");
        signIn(start());
        Intent intent = open("/ai/bookkeeping");
        assertEquals(BillHomeActivity.class.getName(), intent.getComponent().getClassName());
        Activity activity = Robolectric.buildActivity(BillHomeActivity.class, intent).setup().get();
        TextView expense = activity.findViewById(R.id.tv_expense_amount);
        waitFor(() -> "1,236.50".contentEquals(expense.getText()));
        assertEquals("1,236.50", expense.getText().toString());
    }

    @Test
    public void bridgeOpensTheBillInput() throws Exception {
        start();
        new BizWebViewInitJob().initBizPlugins();
        // a web page shown in an app screen calls the bridge
        AppCompatActivity page = page();
        WVWebView web = new WVWebView(page);
        WVApiPlugin plugin = WVPluginManager.createPlugin("AIBookkeeping", page, web);
        assertNotNull("AIBookkeeping is not registered", plugin);
        plugin.execute("openInput", "{\"mode\":\"create\"}", new WVCallBackContext(web));
        waitFor(() -> shadowOf(page).peekNextStartedActivity() != null);
        Intent started = shadowOf(page).getNextStartedActivity();
        assertNotNull("the bridge opened no screen", started);
        assertEquals(ManualBillActivity.class.getName(), started.getComponent().getClassName());
        assertEquals("create", ((BillParams) started.getSerializableExtra("bill_params")).getMode());
    }
}
