/*
 * Seeds the update SDK's local store with a cached main-package update whose download url is a
 * local file, runs the SDK init job, then opens settings and taps the check-update item. The test
 * then walks the chain of dialogs by their text: the update dialog showing the info text, its
 * update-now button (tapped again if a mobile-network prompt appears in between), and the
 * install-now button. The install intent must be a VIEW of the package-archive type pointing at a
 * file with the same bytes as the seeded one. inDialog and tap only search added dialog fragments
 * that have views, so text on the screen behind the dialogs is ignored.
 */
package com.tmall.campus.update;

import android.app.Application;
import android.content.Intent;
import android.view.View;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.taobao.update.datasource.local.UpdateLocalDataStore;
import com.tmall.campus.home.HomeTestSupport;
import com.tmall.campus.utils.AppInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The settings' update check: a pending update is offered for download; once downloaded, for install, which hands the package to the installer. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class UpdateDialogTest extends HomeTestSupport {

    /** The shown text view with that text in one of the screen's dialogs (null if none). */
    private static View inDialog(FragmentActivity screen, String text) {
        // Fragments are checked in the fragment manager's order, and the first dialog that
        // contains the text wins.
        for (Fragment f : screen.getSupportFragmentManager().getFragments()) {
            if (f instanceof DialogFragment && f.isAdded() && f.getView() != null && find(f.getView(), text) != null) {
                return find(f.getView(), text);
            }
        }
        return null;
    }

    /** Taps the button with that text in the dialog that shows it. */
    private static void tap(FragmentActivity screen, String text) throws InterruptedException {
        // Waits for the text, lets pending work settle, then looks the view up again, so the view
        // clicked is the one present after settling.
        waitFor(() -> inDialog(screen, text) != null);
        settle();
        View button = inDialog(screen, text);
        assertNotNull("no " + text + " button", button);
        // A zero height would mean the button is not laid out.
        assertTrue(button.getHeight() > 0);
        button.performClick();
        settle();
    }

    @Test
    public void pendingUpdateIsDownloadedAndHandedToTheInstaller() throws Exception {
        Application app = start();
        AppInfo.INSTANCE.initBaseComponent(app);
        signIn(app);
        // The package content is a short known text, so the final check can compare bytes.
        File apk = gateway.newFile("campus-2.0.apk");
        Files.write(apk.toPath(), "new version".getBytes(StandardCharsets.UTF_8));
        // The single entry under updateList.main carries a size of 1048576 bytes (1 MiB) and a
        // file: URI from toURI, so the download reads the local file written above.
        UpdateLocalDataStore.getInstance(app).saveCacheData("{\"updateList\":{\"main\":{\"version\":\"2.0.0\",\"info\":\"更快的首页\","
                + "\"remindStrategy\":1,\"size\":1048576,\"url\":\"" + apk.toURI() + "\"}}}");
        // Runs after the cache has been written.
        new UpdateSdkInitJob().run();

        FragmentActivity settings = show(open("/profile/settings"));
        View check = settings.findViewById(com.tmall.campus.R.id.item_check_update);
        assertTrue(check.getHeight() > 0);
        settle();
        check.performClick();
        waitFor(() -> inDialog(settings, "更快的首页") != null);
        assertNotNull("no update dialog", inDialog(settings, "更快的首页"));
        tap(settings, app.getString(R.string.update_now));
        // This prompt appears only in some cases; when it does, its own update-now button must be
        // tapped before install is offered.
        if (inDialog(settings, app.getString(R.string.mobile_network_title)) != null) {
            tap(settings, app.getString(R.string.update_now));
        }
        tap(settings, app.getString(R.string.local_install_now));

        Intent install = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        // Reads the file through the path of the intent's data URI; its bytes must equal the text
        // written into the seeded package.
        assertEquals("new version", new String(Files.readAllBytes(new File(install.getData().getPath()).toPath()), StandardCharsets.UTF_8));
    }
}
