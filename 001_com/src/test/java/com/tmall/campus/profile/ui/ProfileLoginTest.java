package com.tmall.campus.profile.ui;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import com.tmall.campus.home.HomeTestSupport;

import com.tmall.campus.profile.PartJobs;
import com.tmall.campus.user.UserCenter;
import com.tmall.campus.user.UserInitJob;
import com.tmall.campus.user.ui.CUserLoginActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Signing in through the login screen: the "My" tab then shows the account's nick. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ProfileLoginTest extends HomeTestSupport {
    private Application app;

    @Before
    public void setUp() throws Exception {
        app = PartJobs.start(gateway.getRoot());
        new UserInitJob().run();
        PartJobs.idleUntil(() -> UserCenter.INSTANCE.isSDKInited());
    }

    @Test
    public void signingInShowsTheNickOnTheMyTab() throws Exception {
        UserCenter.INSTANCE.realLogin();
        Intent loginScreen = shadowOf(app).getNextStartedActivity();
        assertNotNull("no login screen", loginScreen);
        assertEquals(CUserLoginActivity.class.getName(), loginScreen.getComponent().getClassName());
        Activity login = PartJobs.show(loginScreen);
        // agree to the protocols, then sign in with the Taobao button
        ((android.widget.CompoundButton) login.findViewById(login.getResources().getIdentifier("aliuser_reg_checkbox", "id", login.getPackageName()))).setChecked(true);
        login.findViewById(com.tmall.campus.user.R.id.tb_onekey_login_btn).performClick();
        PartJobs.idleUntil(login::isFinishing);

        AppCompatActivity host = page();
        ProfileFragment tab = new ProfileFragment();
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, tab).commitNow();
        TextView nick = tab.requireView().findViewById(com.tmall.campus.profile.R.id.tv_nickname);
        PartJobs.idleUntil(() -> "student".contentEquals(nick.getText()));
        String log = PartJobs.requests(gateway.getRoot());
        assertTrue(log, log.contains("mtop.tmall.campus.member.app.user.get"));
    }
}
