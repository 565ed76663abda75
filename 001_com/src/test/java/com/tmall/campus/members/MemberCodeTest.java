/*
 * Tests MemberActivity opened through the /member/pay route for a signed-in user with a bound
 * account, against gateway answers written as JSON files in the temporary gateway folder. Each
 * test writes the answers it needs, opens the page and waits on the UI. shownCode decodes the QR
 * image back to text with ZXing. The tests cover the shown code, the retry after a failed code
 * request, the pay channel rows, picking a pay method from a dialog, and a pay status event that
 * makes the page query the pay ability again. The gateway's request log, read through requests,
 * shows which calls the page made.
 */
package com.tmall.campus.members;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;
import android.widget.ImageView;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.tmall.campus.home.HomeTestSupport;
import com.tmall.campus.members.code.MemberCodeProvider;
import com.tmall.campus.user.UserCenter;
import com.tmall.campus.webview.event.StandardEventDispatcher;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Collections;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The member code page (/member/pay): signed in and bound, it shows a QR code of the member-code response's code. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class MemberCodeTest extends HomeTestSupport {
    /**
     * The member-code API. Its answer file is copied from the shared answers, except in the
     * failure test, which writes it in place.
     */
    private static final String API = "mtop.tmall.campus.member.membercode.get";

    @Before
    public void setUp() throws Exception {
        // the signed-in user has a bound shop account, which the page needs before it shows a code
        answers(gateway.getRoot(), "../stubs/data/test/home", "mtop.tmall.campus.member.app.user.get");
        // The user answer is in place before sign-in and the silent refresh, which fill the bound
        // state the page checks. waitFor holds the test until checkBindTaoBao is true.
        signIn(start());
        UserCenter.INSTANCE.updateUserInfoSilence();
        waitFor(UserCenter.INSTANCE::checkBindTaoBao);
    }

    private Activity openPage() throws Exception {
        // Resolves the route to an intent, checks that it targets MemberActivity and takes that
        // activity through its full setup with the intent.
        Intent intent = open("/member/pay");
        assertEquals(MemberActivity.class.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(MemberActivity.class, intent).setup().get();
    }

    private static String shownCode(ImageView qr) throws Exception {
        // The image is set after the code arrives, so the test waits until the ImageView holds a
        // BitmapDrawable.
        waitFor(() -> qr.getDrawable() instanceof BitmapDrawable);
        Bitmap bitmap = ((BitmapDrawable) qr.getDrawable()).getBitmap();
        // Needs one int per pixel, width times height; a 400 by 400 bitmap gives 160000 entries,
        // filled row by row with a stride equal to the width.
        int[] pixels = new int[bitmap.getWidth() * bitmap.getHeight()];
        bitmap.getPixels(pixels, 0, bitmap.getWidth(), 0, 0, bitmap.getWidth(), bitmap.getHeight());
        // RGBLuminanceSource turns the ARGB pixels into luminance, and HybridBinarizer makes the
        // black-and-white matrix that the reader decodes.
        BinaryBitmap code = new BinaryBitmap(new HybridBinarizer(new RGBLuminanceSource(bitmap.getWidth(), bitmap.getHeight(), pixels)));
        // PURE_BARCODE tells the reader that the image holds only the code and nothing around it.
        // decode throws if no code is found.
        return new QRCodeReader().decode(code, Collections.singletonMap(DecodeHintType.PURE_BARCODE, Boolean.TRUE)).getText();
    }

    @Test
    public void pageShowsTheServedMemberCode() throws Exception {
        answers(gateway.getRoot(), "../stubs/data/mtop", API);
        Activity activity = openPage();
        // The expected text is the code carried in the shared member-code answer.
        assertEquals("8800123456789012", shownCode(activity.findViewById(R.id.qr_code_iv)));
    }

    @Test
    public void failedCodeShowsTheRetryThatLoadsItAgain() throws Exception {
        // a fresh process: the provider (one per process) holds no code from the test before
        MemberCodeProvider.INSTANCE.getMemberInfo().setValue(null);
        // Overwrites the answer with a failed ret, so the first code request fails and the page
        // shows its retry.
        File answer = new File(gateway.getRoot(), API + ".json");
        Files.write(answer.toPath(), ("{\"api\":\"" + API + "\",\"v\":\"1.0\",\"ret\":[\"FAIL_SYS_SERVICE_UNAVAILABLE::busy\"],\"data\":{}}")
                .getBytes(StandardCharsets.UTF_8));
        Activity activity = openPage();
        View error = activity.findViewById(R.id.refresh_fail_container);
        // isShown is true only while the view and every ancestor are visible and attached.
        waitFor(error::isShown);
        assertTrue("no retry shown", error.isShown());

        // The success answer is restored before the retry tap, so the reload returns the code.
        answers(gateway.getRoot(), "../stubs/data/mtop", API);
        activity.findViewById(R.id.refresh_btn).performClick();
        assertEquals("8800123456789012", shownCode(activity.findViewById(R.id.qr_code_iv)));
        // Once the code arrives, the failure container is expected to be hidden again.
        assertTrue(!error.isShown());
    }

    /**
     * Writes a success answer for api, with data used as the raw JSON of the data field, so the
     * caller has to pass valid JSON.
     */
    private void answer(String api, String data) throws Exception {
        Files.write(new File(gateway.getRoot(), api + ".json").toPath(),
                ("{\"api\":\"" + api + "\",\"v\":\"1.0\",\"ret\":[\"SUCCESS::ok\"],\"data\":" + data + "}").getBytes(StandardCharsets.UTF_8));
    }

    @Test
    public void payChannelRowsAreLaidOutAndATapOpensTheChannel() throws Exception {
        answers(gateway.getRoot(), "../stubs/data/mtop", API);
        Activity activity = openPage();
        shownCode(activity.findViewById(R.id.qr_code_iv));
        ViewGroup channels = activity.findViewById(R.id.ll_pay_guide);
        // Rows are added and laid out asynchronously, so the wait requires the second row to be
        // measured before the size checks below run.
        waitFor(() -> channels.getChildCount() >= 2 && channels.getChildAt(1).getHeight() > 0);
        assertEquals("WeChat and Alipay rows", 2, channels.getChildCount());
        for (int i = 0; i < channels.getChildCount(); i++) {
            assertTrue("pay channel row " + i + " not laid out", channels.getChildAt(i).getHeight() > 0);
        }
        assertTrue(shows(channels, "支付宝"));
        // The second row is tapped, and a VIEW intent is expected in return.
        channels.getChildAt(1).performClick();
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertTrue("the channel's app was not opened", next != null && Intent.ACTION_VIEW.equals(next.getAction()));
    }

    @Test
    public void aPayMethodIsPickedFromTheList() throws Exception {
        answers(gateway.getRoot(), "../stubs/data/mtop", API);
        // The pay ability answer shows quick pay as active with the balance method selected. The
        // method list gives two selectable methods, the second with id c2.
        answer("mtop.tmall.campus.cashier.pay.ability.get", "{\"showQuickPay\":true,\"quickPayActivated\":true,\"hasPayMethod\":true,"
                + "\"selectedPayMethod\":{\"type\":\"BALANCE\",\"id\":\"b1\",\"title\":\"校园卡余额\"}}");
        answer("mtop.tmall.campus.cashier.pay.method.get", "{\"list\":["
                + "{\"type\":\"BALANCE\",\"id\":\"b1\",\"title\":\"校园卡余额\",\"selectable\":true,\"selected\":true},"
                + "{\"type\":\"BANK\",\"id\":\"c2\",\"title\":\"建设银行储蓄卡\",\"selectable\":true,\"selected\":false}]}");
        // An empty data object is enough for the select call to succeed.
        answer("mtop.tmall.campus.cashier.pay.method.select", "{}");
        FragmentActivity activity = (FragmentActivity) openPage();
        View quickPay = activity.findViewById(R.id.quick_pay_container);
        waitFor(() -> quickPay.isShown() && quickPay.getHeight() > 0);
        assertTrue("quick pay row not laid out", quickPay.isShown() && quickPay.getHeight() > 0);
        settle(); // the page's taps are throttled: half a second passes on its clock before a tap counts
        quickPay.performClick();

        Fragment members = activity.getSupportFragmentManager().findFragmentById(R.id.member_fragment);
        // The dialog is added to the member fragment's child fragment manager under the tag
        // PayMethodListDialog, not to the activity's manager.
        waitFor(() -> members.getChildFragmentManager().findFragmentByTag("PayMethodListDialog") != null);
        View dialog = members.getChildFragmentManager().findFragmentByTag("PayMethodListDialog").getView();
        RecyclerView methods = dialog.findViewById(R.id.pay_method_rv);
        // Waits for both rows, with the second one measured, because the second row, id c2, is the
        // one tapped.
        waitFor(() -> methods.getChildCount() == 2 && methods.getChildAt(1).getHeight() > 0);
        View bank = methods.getChildAt(1).findViewById(R.id.group_container);
        assertTrue("pay method row not laid out", bank.getHeight() > 0 && shows(bank, "建设银行储蓄卡"));
        bank.performClick();
        waitFor(() -> requests(gateway.getRoot()).contains("mtop.tmall.campus.cashier.pay.method.select"));
        String select = null;
        // The request log holds one line per call. The last select line is kept, so a later
        // selection overrides an earlier one.
        for (String line : requests(gateway.getRoot()).split("\n")) {
            if (line.startsWith("mtop.tmall.campus.cashier.pay.method.select")) select = line;
        }
        // The select request has to carry the chosen id c2, and the quick pay title then shows the
        // chosen method.
        assertTrue(String.valueOf(select), select != null && select.contains("c2"));
        assertEquals("建设银行储蓄卡", ((TextView) activity.findViewById(R.id.quick_pay_title_tv)).getText().toString());
    }

    @Test
    public void aPayStatusEventWithAnEmptyPayloadQueriesThePayAbilityAgain() throws Exception {
        answers(gateway.getRoot(), "../stubs/data/mtop", API);
        Activity activity = openPage();
        shownCode(activity.findViewById(R.id.qr_code_iv));
        String ability = "mtop.tmall.campus.cashier.pay.ability.get";
        // split with limit -1 keeps trailing empty strings, so the length is the number of
        // occurrences plus one; two earlier queries give 3.
        int before = requests(gateway.getRoot()).split(ability, -1).length;
        // the web page tells of a payment status change with an empty param
        StandardEventDispatcher.INSTANCE.onEvent(3005, null, "{\"event\":\"PaymentMethodStatusDidChange\",\"param\":\"\"}");
        // Waits until the count has grown past its value from before the event.
        waitFor(() -> requests(gateway.getRoot()).split(ability, -1).length > before);
        assertTrue("pay ability not queried again", requests(gateway.getRoot()).split(ability, -1).length > before);
    }
}
