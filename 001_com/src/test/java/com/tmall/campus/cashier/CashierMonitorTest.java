/*
 * Builds the checkout activity for one order, then looks up the monitor registered under the
 * rear_cashier module and checks what it committed. The lookup comes after setup, so starting the
 * activity has to register a CashierMonitor there. lastArg holds only the most recent commit:
 * first a page-appear, then, once the activity is paused, stopped and destroyed, a page-disappear.
 */
package com.tmall.campus.cashier;

import android.app.Application;
import android.content.Intent;

import com.alibaba.android.halo.monitor.AlarmMonitor;
import com.alibaba.android.halo.monitor.MonitorFactory;
import com.tmall.campus.home.HomeTestSupport;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/** The checkout page's trade monitor (the SDK's own AlarmMonitor) commits page appear and disappear for the "rear_cashier" module. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class CashierMonitorTest {
    @Before
    public void setUp() {
        HomeTestSupport.app();
    }

    @Test
    public void pageAppearAndDisappearAreCommittedForTheCashierModule() {
        Application app = RuntimeEnvironment.getApplication();
        Intent intent = new Intent(app, CashierActivity.class)
                .putStringArrayListExtra(CashierActivity.PARAM_ORDER_ID, new ArrayList<>(Arrays.asList("3300002")));
        ActivityController<CashierActivity> page = Robolectric.buildActivity(CashierActivity.class, intent).setup();
        AlarmMonitor monitor = MonitorFactory.find("rear_cashier");
        assertTrue(monitor instanceof CashierMonitor);
        assertEquals("rear_cashier", monitor.moduleInfo.getPage());
        assertNotNull("nothing committed", monitor.lastArg);
        assertTrue(monitor.lastArg, monitor.lastArg.contains("page-appear"));
        // The full teardown is what leads to the disappear commit; lastArg is overwritten here, so
        // the appear check has to run before this line.
        page.pause().stop().destroy();
        assertTrue(monitor.lastArg, monitor.lastArg.contains("page-disappear"));
    }
}
