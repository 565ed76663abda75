package com.tmall.campus.members;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.ImageView;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.tmall.campus.home.HomeTestSupport;
import com.tmall.campus.members.code.MemberCodeProvider;
import com.tmall.campus.user.UserCenter;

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

/** The member code page (/member/pay): signed in and bound, it shows a QR code of the member-code response's code. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class MemberCodeTest extends HomeTestSupport {
    private static final String API = "mtop.tmall.campus.member.membercode.get";

    @Before
    public void setUp() throws Exception {
        // the signed-in user has a bound shop account, which the page needs before it shows a code
        answers(gateway.getRoot(), "../stubs/data/test/home", "mtop.tmall.campus.member.app.user.get");
        signIn(start());
        UserCenter.INSTANCE.updateUserInfoSilence();
        waitFor(UserCenter.INSTANCE::checkBindTaoBao);
    }

    private Activity openPage() throws Exception {
        Intent intent = open("/member/pay");
        assertEquals(MemberActivity.class.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(MemberActivity.class, intent).setup().get();
    }

    private static String shownCode(ImageView qr) throws Exception {
        waitFor(() -> qr.getDrawable() instanceof BitmapDrawable);
        Bitmap bitmap = ((BitmapDrawable) qr.getDrawable()).getBitmap();
        int[] pixels = new int[bitmap.getWidth() * bitmap.getHeight()];
        bitmap.getPixels(pixels, 0, bitmap.getWidth(), 0, 0, bitmap.getWidth(), bitmap.getHeight());
        BinaryBitmap code = new BinaryBitmap(new HybridBinarizer(new RGBLuminanceSource(bitmap.getWidth(), bitmap.getHeight(), pixels)));
        return new QRCodeReader().decode(code, Collections.singletonMap(DecodeHintType.PURE_BARCODE, Boolean.TRUE)).getText();
    }

    @Test
    public void pageShowsTheServedMemberCode() throws Exception {
        answers(gateway.getRoot(), "../stubs/data/mtop", API);
        Activity activity = openPage();
        assertEquals("8800123456789012", shownCode(activity.findViewById(R.id.qr_code_iv)));
    }

    @Test
    public void failedCodeShowsTheRetryThatLoadsItAgain() throws Exception {
        // a fresh process: the provider (one per process) holds no code from the test before
        MemberCodeProvider.INSTANCE.getMemberInfo().setValue(null);
        File answer = new File(gateway.getRoot(), API + ".json");
        Files.write(answer.toPath(), ("{\"api\":\"" + API + "\",\"v\":\"1.0\",\"ret\":[\"FAIL_SYS_SERVICE_UNAVAILABLE::busy\"],\"data\":{}}")
                .getBytes(StandardCharsets.UTF_8));
        Activity activity = openPage();
        View error = activity.findViewById(R.id.refresh_fail_container);
        waitFor(error::isShown);
        assertTrue("no retry shown", error.isShown());

        answers(gateway.getRoot(), "../stubs/data/mtop", API);
        activity.findViewById(R.id.refresh_btn).performClick();
        assertEquals("8800123456789012", shownCode(activity.findViewById(R.id.qr_code_iv)));
        assertTrue(!error.isShown());
    }
}
