/*
 * Runs the scanner on an app started on the gateway folder, which also holds the upload store. The
 * first test writes a generated QR code as a PNG, starts a scan with a listener, opens the album
 * from the scan screen, and feeds the picture back as the album's result. It then waits for the
 * listener to get the encoded text. The second test signs a user in, turns on the photo-solve
 * flag, opens the scan route on the photo-solve tab, imports a striped picture and confirms it. It
 * expects the photo-solve activity with the upload key, local path and size, and the uploaded file
 * under oss/, the bucket, then the key.
 */
package com.tmall.campus.scancode;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.net.Uri;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.tmall.campus.home.HomeTestSupport;
import com.tmall.campus.profile.ProfileTestSupport;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.awt.image.BufferedImage;
import java.io.File;
import java.util.concurrent.atomic.AtomicReference;

import javax.imageio.ImageIO;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The scanner: an album picture of a QR code gives its text to the scan listener; on the photo-solve tab a confirmed picture is uploaded and opens the photo-solve page with it. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AlbumScanTest extends HomeTestSupport {
    private Application app;

    @Before
    public void setUp() throws Exception {
        app = ProfileTestSupport.start(gateway.getRoot());
        // Storage and camera are granted up front, so neither the scan screen nor the album picker
        // waits on a permission prompt.
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.CAMERA);
    }

    @Test
    public void albumPictureOfAQrCodeReturnsItsText() throws Exception {
        // Asking for 300 by 300 gives a matrix of that size, so each matrix cell maps to exactly
        // one pixel below.
        BitMatrix code = new QRCodeWriter().encode("CAMPUS-QR-2026", BarcodeFormat.QR_CODE, 300, 300);
        BufferedImage image = new BufferedImage(300, 300, BufferedImage.TYPE_INT_RGB);
        for (int x = 0; x < 300; x++) {
            for (int y = 0; y < 300; y++) {
                // get(x, y) takes the column first, as setRGB does, so the picture is not
                // transposed. Set cells become black and all others white.
                image.setRGB(x, y, code.get(x, y) ? 0x000000 : 0xFFFFFF);
            }
        }
        File picture = gateway.newFile("qr.png");
        ImageIO.write(image, "png", picture);

        // An AtomicReference, since the result may be set from a thread other than the test's.
        AtomicReference<String> scanned = new AtomicReference<>();
        Activity page = org.robolectric.Robolectric.buildActivity(androidx.appcompat.app.AppCompatActivity.class).setup().get();
        // The listener gets a type and the decoded text; only the text is kept.
        ScanEngine.startScan(page, (type, text) -> scanned.set(text));
        Activity scanner = ProfileTestSupport.show(shadowOf(page).getNextStartedActivity());
        scanner.findViewById(R.id.iv_album).performClick();
        Intent album = shadowOf(scanner).getNextStartedActivity();
        assertNotNull("the album was not opened", album);
        assertEquals(Intent.ACTION_GET_CONTENT, album.getAction());
        shadowOf(scanner).receiveResult(album, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));
        // Decoding ends later, so idleUntil keeps the looper moving until the listener has fired.
        ProfileTestSupport.idleUntil(() -> scanned.get() != null);
        assertEquals("CAMPUS-QR-2026", scanned.get());
    }

    @Test
    public void pictureConfirmedOnThePhotoSolveTabIsUploadedAndOpensThePhotoSolvePage() throws Exception {
        // a returning user, signed in; the photo-solve tab is switched on
        com.taobao.login4android.session.SessionManager.getInstance(app).createSession("student", "student", "sid-1", "");
        // Runs after the session exists, then waits until UserCenter publishes a user value, so
        // the scan screen opens with a signed-in user.
        new com.tmall.campus.user.UserInitJob().run();
        ProfileTestSupport.idleUntil(() -> com.tmall.campus.user.UserCenter.INSTANCE.getUserLiveData().getValue() != null);
        com.tmall.campus.utils.kv.ConfigKVPreferences.INSTANCE.putBoolean("enablePhotoSolving", true);
        // A 600 by 800 picture of 40-pixel bands: (y / 40) % 2 alternates every 40 rows, so rows 0
        // to 39 are white, rows 40 to 79 dark, and so on, which gives 20 bands.
        BufferedImage image = new BufferedImage(600, 800, BufferedImage.TYPE_INT_RGB);
        for (int x = 0; x < 600; x++) {
            for (int y = 0; y < 800; y++) {
                image.setRGB(x, y, (y / 40) % 2 == 0 ? 0xFFFFFF : 0x202020);
            }
        }
        File picture = gateway.newFile("question.png");
        ImageIO.write(image, "png", picture);

        // The bootTab extra asks the scan route to open on the photo-solve tab.
        Activity scanner = ProfileTestSupport.show(open("/tools/scan", new kotlin.Pair<>("bootTab", "photoSolve")));
        android.view.View album = scanner.findViewById(R.id.tv_import_album);
        // Clicking a button that isn't shown or measured would not show a real user's path, so
        // both are checked first.
        assertTrue("the album button has no room", album.isShown() && album.getHeight() > 0);
        ProfileTestSupport.settle(); // taps in a screen's first half second are ignored
        album.performClick();
        Intent pick = shadowOf(scanner).getNextStartedActivity();
        assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
        shadowOf(scanner).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));
        android.view.View confirm = scanner.findViewById(R.id.iv_confirm);
        // The confirm button only counts once it is shown and laid out after the picked picture
        // has loaded.
        ProfileTestSupport.idleUntil(() -> confirm.isShown() && confirm.getHeight() > 0);
        ProfileTestSupport.settle();
        confirm.performClick();

        // Uses peek so the started intent stays queued for the get on the next line.
        ProfileTestSupport.idleUntil(() -> shadowOf(app).peekNextStartedActivity() != null);
        Intent page = shadowOf(app).getNextStartedActivity();
        assertEquals("com.tmall.campus.messager.photosolve.PhotoSolveActivity", page.getComponent().getClassName());
        String key = page.getStringExtra("key");
        assertNotNull("no picture key", key);
        // The local path extra must name an existing file, and both size extras must be positive.
        assertTrue(new File(page.getStringExtra("path")).isFile());
        assertTrue(page.getIntExtra("width", 0) > 0 && page.getIntExtra("height", 0) > 0);
        // The upload store sits under the gateway root, as oss/, then FileUploader.BUCKET_NAME,
        // then the key taken from the extra.
        File stored = new File(gateway.getRoot(), "oss/" + com.tmall.campus.fileuploader.FileUploader.BUCKET_NAME + "/" + key);
        assertTrue("not in the upload store: " + stored, stored.isFile() && stored.length() > 0);
    }
}
