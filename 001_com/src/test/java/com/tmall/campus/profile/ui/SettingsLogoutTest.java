/*
 * Covers the settings screen for a signed-in user. setUp starts the app, creates a saved session
 * and runs the user start job until user data is present. Logging out must leave the session valid
 * until the confirm dialog's positive button is pressed. Deactivating the account must close the
 * screen, end the session and clear the user data.
 */
package com.tmall.campus.profile.ui;

import android.app.Activity;
import android.app.Application;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.DialogFragment;

import com.taobao.login4android.Login;
import com.taobao.login4android.session.SessionManager;
import com.tmall.campus.profile.ProfileTestSupport;
import com.tmall.campus.user.UserCenter;
import com.tmall.campus.user.UserInitJob;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** Settings: shows the signed-in account; logging out asks first and signs out on confirm. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class SettingsLogoutTest {
    @Rule
    public TemporaryFolder gateway = new TemporaryFolder();

    @Before
    public void setUp() throws Exception {
        // start clears the session manager's static instance, so getInstance below builds a new
        // one that holds only this session.
        Application app = ProfileTestSupport.start(gateway.getRoot());
        // a returning user: the session saved by an earlier sign-in; the start signs in again on its own
        SessionManager.getInstance(app).createSession("student", "student", "sid-1", "");
        new UserInitJob().run();
        // Waits for the start job to publish the user before any test opens settings.
        ProfileTestSupport.idleUntil(() -> UserCenter.INSTANCE.getUserLiveData().getValue() != null);
    }

    @After
    public void tearDown() {
        System.clearProperty("mtop.responses.dir");
    }

    @Test
    public void logoutAsksAndSignsOutOnConfirm() throws Exception {
        AppCompatActivity settings = ProfileTestSupport.open("/profile/settings");
        TextView name = settings.findViewById(com.tmall.campus.profile.R.id.tv_user_name);
        ProfileTestSupport.idleUntil(() -> "student".contentEquals(name.getText()));

        // performClick fires even on a zero-sized view, so this height check is what shows the
        // button was laid out.
        assertTrue("the log-out button has no room", settings.findViewById(com.tmall.campus.profile.R.id.logout_tv).getHeight() > 0);
        settings.findViewById(com.tmall.campus.profile.R.id.logout_tv).performClick();
        ProfileTestSupport.settle();
        assertTrue("signed out without asking", Login.checkSessionValid());
        // The dialog is looked up by tag first; if none is found, the last DialogFragment in the
        // manager's list is used.
        DialogFragment confirm = (DialogFragment) settings.getSupportFragmentManager().findFragmentByTag("logout");
        if (confirm == null) {
            for (androidx.fragment.app.Fragment f : settings.getSupportFragmentManager().getFragments()) {
                if (f instanceof DialogFragment) confirm = (DialogFragment) f;
            }
        }
        // This is the confirm dialog's positive button, and only after it is pressed may the
        // session end.
        confirm.requireDialog().findViewById(com.tmall.campus.ui.R.id.tv_positive).performClick();
        ProfileTestSupport.idleUntil(settings::isFinishing);
        assertFalse(Login.checkSessionValid());
    }

    @Test
    public void deactivatingTheAccountSignsOutAndCloses() throws Exception {
        AppCompatActivity settings = ProfileTestSupport.open("/profile/settings");
        TextView name = settings.findViewById(com.tmall.campus.profile.R.id.tv_user_name);
        ProfileTestSupport.idleUntil(() -> "student".contentEquals(name.getText()));
        ProfileTestSupport.settle(); // the rows ignore taps in a screen's first half second

        // the account page answers "cancelled"; the app then signs out and the screen closes
        assertTrue("the row has no room", settings.findViewById(com.tmall.campus.profile.R.id.item_account_cancellation).getHeight() > 0);
        // The session and user-data checks come after the screen closes, because closing is the
        // signal that the flow has finished.
        settings.findViewById(com.tmall.campus.profile.R.id.item_account_cancellation).performClick();
        ProfileTestSupport.idleUntil(settings::isFinishing);
        assertFalse(Login.checkSessionValid());
        ProfileTestSupport.idleUntil(() -> UserCenter.INSTANCE.getUserLiveData().getValue() == null); // the user data is dropped too
    }
}
