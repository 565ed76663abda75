/*
 * Sends a PAYMENT_SUCCESSFUL push through ProtocolMessageReceiver once WeexInitJob has run. It
 * then checks that an activity starts whose intent carries the order id and amount. A second push
 * for the same order must start nothing. The job is taken from the tasks that TaskLoader collects
 * rather than constructed, so the test also fails when the job is missing from the start's task
 * list.
 */
package com.tmall.campus.weex2.push;

import android.app.Application;
import android.content.Intent;

import com.didi.drouter.api.DRouter;
import com.tmall.campus.push.protocol.MessageInfo;
import com.tmall.campus.push.protocol.ProtocolMessageReceiver;
import com.tmall.campus.utils.AppInfo;
import com.tmall.campus.weex2.WeexInitJob;
import com.tmall.ighw.wireless.task.runtime.TaskLoader;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

import static com.tmall.campus.home.HomeTestSupport.*;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The payment push handler that the start's weex job subscribes: a paid-order push opens the pay-success page once per order. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class PaySuccessPushTest {

    /**
     * The order id is pasted into the JSON body unescaped, so it must contain no quote or
     * backslash.
     */
    private static void push(Application app, String orderId) {
        new ProtocolMessageReceiver().onReceive(app, new Intent().putExtra("message", new MessageInfo("PAYMENT_SUCCESSFUL",
                "{\"outOrderId\":\"" + orderId + "\",\"bizType\":\"MEMBER_CODE\",\"amount\":\"10.50\"}")));
    }

    @Test
    public void paidOrderPushOpensThePaySuccessPageOnce() throws Exception {
        Application app = start();
        signIn(app); // a paid order's owner is signed in; the page's route asks for it
        AppInfo.INSTANCE.initBaseComponent(app);
        DRouter.init(app);
        List<Runnable> tasks = new ArrayList<>();
        TaskLoader.init(app).loadInto(tasks);
        Runnable weex = null;
        for (Runnable task : tasks) {
            if (task instanceof WeexInitJob) weex = task;
        }
        assertNotNull("the weex job is not in the start's task list", weex);
        // Pushes below reach the payment handler only through the subscription made by this run.
        weex.run();

        push(app, "PO77001");
        // Waiting uses peek, which leaves the intent queued, so the next line can still take it.
        waitFor(() -> shadowOf(app).peekNextStartedActivity() != null);
        Intent page = shadowOf(app).getNextStartedActivity();
        assertNotNull("no page opened for the paid order", page);
        // toUri(0) flattens the data and the extras into one string, so the check finds the id and
        // amount wherever the page's intent carries them.
        String shown = page.toUri(0);
        assertTrue(shown, shown.contains("PO77001") && shown.contains("10.50"));

        // The first intent was already taken off the queue, so any intent found after this push is
        // a second opening of PO77001.
        push(app, "PO77001");
        // Pending work is drained first, so a late second start is caught.
        settle();
        assertNull("the same order opened twice", shadowOf(app).getNextStartedActivity());
    }
}
