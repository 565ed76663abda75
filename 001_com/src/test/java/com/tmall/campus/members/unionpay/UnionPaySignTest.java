/*
 * Drives the member page's UnionPay signing end to end under Robolectric. Backend answers are
 * copied into a temporary gateway folder, the app starts and signs in, and a package named
 * com.unionpay is installed before the member page opens. The fragment's flow then submits the
 * contract; the test checks the started intent and the logged request, runs the UnionPay screen
 * from that intent and waits for the failure toast.
 */
package com.tmall.campus.members.unionpay;

import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageInfo;

import androidx.appcompat.app.AppCompatActivity;

import com.tmall.campus.members.MemberActivity;
import com.tmall.campus.members.MembersFragment;
import com.tmall.campus.members.R;
import com.tmall.campus.user.UserCenter;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import static com.tmall.campus.home.HomeTestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** UnionPay signing from the member page: the contract is submitted, the UnionPay screen runs the SDK, which answers cancelled, and the page says signing failed. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class UnionPaySignTest {
    /**
     * Each test gets a fresh folder; answers() fills it with stub answers, and requests() later
     * reads the request log from its root.
     */
    @Rule
    public TemporaryFolder gateway = new TemporaryFolder();

    @After
    public void tearDown() {
        // Clears the responses-folder property so it does not carry over into tests that run later
        // in the same JVM.
        System.clearProperty("mtop.responses.dir");
    }

    @Test
    public void cancelledSigningIsReportedAsFailed() throws Exception {
        // Two stub sources go into the same folder: the home test stubs answer user info and the
        // sign submit, and the shared mtop stubs answer the member code.
        answers(gateway.getRoot(), "../stubs/data/test/home", "mtop.tmall.campus.member.app.user.get",
                "mtop.tmall.campus.cashier.user.sign.submit");
        answers(gateway.getRoot(), "../stubs/data/mtop", "mtop.tmall.campus.member.membercode.get");
        Application app = start();
        signIn(app);
        // The user info is refreshed, then waitFor polls until the Taobao binding check returns
        // true, before the member page is built.
        UserCenter.INSTANCE.updateUserInfoSilence();
        waitFor(UserCenter.INSTANCE::checkBindTaoBao);
        // Registers a package named com.unionpay with the shadow package manager, so package
        // lookups by the app find it.
        PackageInfo wallet = new PackageInfo();
        wallet.packageName = "com.unionpay";
        shadowOf(app.getPackageManager()).installPackage(wallet);

        AppCompatActivity page = Robolectric.buildActivity(MemberActivity.class, open("/member/pay")).setup().get();
        MembersFragment members = (MembersFragment) page.getSupportFragmentManager().findFragmentById(R.id.member_fragment);
        assertNotNull(members);
        members.activeUnionPayFlow();
        // Peeks rather than takes, so the intent stays queued for getNextStartedActivity on the
        // next line.
        waitFor(() -> shadowOf(page).peekNextStartedActivity() != null);
        Intent sign = shadowOf(page).getNextStartedActivity();
        assertNotNull("the UnionPay screen was not opened", sign);
        assertEquals(UnionPayAuthActivity.class.getName(), sign.getComponent().getClassName());
        // The trade number must be the one from the sign submit stub, passed through unchanged.
        assertEquals("TN6251000001", sign.getStringExtra(UnionPayAuthActivity.KEY_TN));
        assertTrue(requests(gateway.getRoot()).contains("UNION_PAY"));

        // Builds the UnionPay screen from the captured intent; its outcome has to come back to the
        // member page as the failure toast.
        Robolectric.buildActivity(UnionPayAuthActivity.class, sign).setup();
        String failed = page.getString(R.string.union_pay_sign_failed);
        // Waits, then asserts again, so a time-out fails with an equality message showing the last
        // toast.
        waitFor(() -> failed.equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(failed, ShadowToast.getTextOfLatestToast());
    }
}
