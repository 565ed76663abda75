/*
 * Starts the user module, signs in, then launches the share-receiving activity with an ACTION_SEND
 * intent carrying a PDF content URI. It then polls until that activity starts the next screen,
 * which must be the print upload activity with the same URI in EXTRA_STREAM.
 */
package com.tmall.campus.receiveshare;

import android.app.Application;
import android.content.Intent;
import android.net.Uri;

import com.taobao.login4android.Login;
import com.tmall.campus.home.HomeTestSupport;
import com.tmall.campus.user.UserInitJob;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** Share: a file shared to the app by a signed-in user goes to the print upload screen with the file. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ReceiveShareActivityTest {

    @Test
    public void sharedFileOpensThePrintUpload() throws Exception {
        Application app = HomeTestSupport.app();
        new UserInitJob().run();
        // Drains whatever the user job posted before signing in, so the sign-in happens after that
        // setup has run.
        ShadowLooper.idleMainLooper();
        Login.signIn("13800000000");
        Uri file = Uri.parse("content://com.example.files/docs/course-notes.pdf");

        ReceiveShareActivity screen = Robolectric.buildActivity(ReceiveShareActivity.class,
                new Intent(Intent.ACTION_SEND).setType("application/pdf").putExtra(Intent.EXTRA_STREAM, file)).setup().get();
        Intent next = null;
        // Makes up to 100 tries, each advancing the main looper 500 ms and sleeping 20 ms of real
        // time so that background work can finish. If nothing starts, next stays null and the
        // assertions below fail on it.
        for (int i = 0; i < 100 && next == null; i++) {
            ShadowLooper.idleMainLooper(500, java.util.concurrent.TimeUnit.MILLISECONDS);
            next = shadowOf(screen).getNextStartedActivity();
            Thread.sleep(20);
        }

        assertEquals(UploadToPrintActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(file, next.getParcelableExtra(Intent.EXTRA_STREAM));
    }
}
