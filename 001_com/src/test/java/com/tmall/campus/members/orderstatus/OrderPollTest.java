/*
 * Tests the order status handling on the member page against gateway answers in a per-test folder.
 * memberPage writes the user, order info and member code answers plus any the test names, signs
 * in, sets the poll period to 200 ms through ConfigKV and builds MemberActivity from the
 * /member/pay route. It keeps the page's controller in page for tearDown. One test expects a poll
 * that reports a paid order to open OrderDetailActivity, whose button closes it. Another sends a
 * PAY_CONFIRM push and expects a password dialog whose input leads to an order recheck. The third
 * expects an order info request that failed once to be made again by a later poll.
 */
package com.tmall.campus.members.orderstatus;

import android.app.Application;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import com.tmall.campus.configcenter.ConfigKV;
import com.tmall.campus.members.MemberActivity;
import com.tmall.campus.members.R;
import com.tmall.campus.push.protocol.MessageInfo;
import com.tmall.campus.push.protocol.ProtocolMessageReceiver;
import com.tmall.campus.user.UserCenter;
import com.tmall.campus.utils.ActivityStack;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import static com.tmall.campus.home.HomeTestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Payment status while the member code shows: a poll answering the order paid opens the pay-success page; a pushed confirm asks the password and rechecks the order. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class OrderPollTest {
    /**
     * A fresh folder for each test holds its answers and the request log.
     */
    @Rule
    public TemporaryFolder gateway = new TemporaryFolder();

    /**
     * Kept so tearDown can end the page's lifecycle. It is null if the test failed before the page
     * was built.
     */
    private ActivityController<MemberActivity> page;

    @After
    public void tearDown() {
        // leaving the page pauses the poll (the order processor lives on for the JVM)
        if (page != null) page.pause().stop().destroy();
        // The answers folder property is cleared so a later test does not read from this test's
        // deleted folder.
        System.clearProperty("mtop.responses.dir");
    }

    /** The member page signed in and bound, showing its code; the order poll runs every 200 ms. */
    private AppCompatActivity memberPage(String... answers) throws Exception {
        // Base answers that every test needs: the user info for the bound state and the order info
        // the page fetches.
        answers(gateway.getRoot(), "../stubs/data/test/home", "mtop.tmall.campus.member.app.user.get",
                "mtop.tmall.campus.cashier.payment.order.info");
        // Then the answers the caller names, which is how a test chooses between the poll answer
        // and the recheck answer.
        answers(gateway.getRoot(), "../stubs/data/test/home", answers);
        answers(gateway.getRoot(), "../stubs/data/mtop", "mtop.tmall.campus.member.membercode.get");
        Application app = start();
        // The activity stack is set up before sign-in and before the page, so the pages opened
        // afterwards are tracked.
        ActivityStack.INSTANCE.init(app);
        signIn(app);
        UserCenter.INSTANCE.updateUserInfoSilence();
        waitFor(UserCenter.INSTANCE::checkBindTaoBao);
        // The poll period is set before the page is built, so the page reads the 200 ms value.
        ConfigKV.INSTANCE.put("code_normal_poll_time", "200");
        // setup runs create, start and resume, after which the poll can begin.
        page = Robolectric.buildActivity(MemberActivity.class, open("/member/pay")).setup();
        return page.get();
    }

    @Test
    public void paidOrderOpensThePaySuccessPage() throws Exception {
        AppCompatActivity page = memberPage("mtop.tmall.campus.cashier.membercode.poll");
        // the poll waits its configured 200 ms on the page's clock
        idle(() -> shadowOf(page).peekNextStartedActivity() != null);
        Intent next = shadowOf(page).getNextStartedActivity();
        assertNotNull("no page opened while the code showed: " + requests(gateway.getRoot()), next);
        assertEquals(OrderDetailActivity.class.getName(), next.getComponent().getClassName());
        // The request log has to contain the member code, which shows the poll sent it.
        assertTrue(requests(gateway.getRoot()), requests(gateway.getRoot()).contains("8800123456789012"));

        AppCompatActivity success = Robolectric.buildActivity(OrderDetailActivity.class, next).setup().get();
        assertEquals("校园便利店", ((TextView) success.findViewById(R.id.store_name_tv)).getText().toString());
        assertTrue(((TextView) success.findViewById(R.id.discount_amount_tv)).getText().toString().contains("10.50"));
        // its button (the order has no orders link: "done") has a size and a word, and a tap closes the page
        TextView action = success.findViewById(R.id.tv_next_action);
        // The button has a height only after layout, so the test waits for one.
        waitFor(() -> action.getHeight() > 0);
        assertTrue("the page's button has no size or word", action.getHeight() > 0 && action.getText().length() > 0);
        settle(); // the page's taps are throttled: half a second passes on its clock before a tap counts
        action.performClick();
        // isFinishing is true once the activity has called finish.
        assertTrue("the button did not close the page", success.isFinishing());
    }

    @Test
    public void pushedConfirmAsksThePasswordAndRechecksTheOrder() throws Exception {
        AppCompatActivity page = memberPage("mtop.tmall.campus.cashier.payment.order.recheck");
        ImageView code = page.findViewById(R.id.qr_code_iv);
        waitFor(() -> code.getDrawable() instanceof BitmapDrawable);
        // The receiver gets the push as a MessageInfo extra under the key message, with a payload
        // carrying the PAY_CONFIRM command, an order id and the member code.
        new ProtocolMessageReceiver().onReceive(page, new Intent().putExtra("message", new MessageInfo("pay",
                "{\"command\":\"PAY_CONFIRM\",\"orderId\":\"PO20260002\",\"memberCode\":\"8800123456789012\"}")));
        Fragment[] dialog = new Fragment[1];
        // The assignment inside the condition keeps the last fragment found under the tag
        // OrderProcessor, so the test can use it after the wait.
        waitFor(() -> (dialog[0] = page.getSupportFragmentManager().findFragmentByTag("OrderProcessor")) instanceof PasswordDialog
                && dialog[0].getView() != null);
        assertTrue("no password asked", dialog[0] instanceof PasswordDialog);
        // The dialog title is expected to show the amount from the served order.
        assertTrue(((TextView) dialog[0].getView().findViewById(R.id.title_tv)).getText().toString().contains("12.50"));

        View input = dialog[0].getView().findViewById(R.id.password_edit);
        waitFor(() -> input.getHeight() > 0);
        assertTrue("password input not laid out", input.getHeight() > 0);
        ((EditText) input).setText("246810");
        waitFor(() -> !dialog[0].isAdded());
        String log = requests(gateway.getRoot());
        // The recheck request has to carry both the entered password and the pushed order id.
        assertTrue(log, log.contains("order.recheck") && log.contains("246810") && log.contains("PO20260002"));
        assertTrue("password dialog still open after the recheck passed", !dialog[0].isAdded());
    }

    @Test
    public void anOrderInfoThatFailsOnceIsFetchedAgainByTheNextPoll() throws Exception {
        AppCompatActivity page = memberPage("mtop.tmall.campus.cashier.membercode.poll");
        // another order than the other tests' (the processor keeps the orders it handled), whose
        // info is not served at the first ask, then is served again
        File poll = new File(gateway.getRoot(), "mtop.tmall.campus.cashier.membercode.poll.json");
        // Rewrites the poll answer to a new order id, because the processor keeps the orders it
        // already handled and would not fetch an old one again.
        Files.write(poll.toPath(), read(poll).replace("PO20260001", "PO20260003").getBytes(StandardCharsets.UTF_8));
        File info = new File(gateway.getRoot(), "mtop.tmall.campus.cashier.payment.order.info.json");
        byte[] served = Files.readAllBytes(info.toPath());
        // With the info answer gone, the first info request fails. Once that request shows in the
        // log, the answer is restored, so only a later poll can succeed.
        Files.delete(info.toPath());
        idle(() -> requests(gateway.getRoot()).contains("payment.order.info"));
        Files.write(info.toPath(), served);
        // The page opens only after a poll has fetched the info again.
        idle(() -> shadowOf(page).peekNextStartedActivity() != null);
        Intent next = shadowOf(page).getNextStartedActivity();
        assertNotNull("no page opened once the order's info was served: " + requests(gateway.getRoot()), next);
        assertEquals(OrderDetailActivity.class.getName(), next.getComponent().getClassName());
    }
}
