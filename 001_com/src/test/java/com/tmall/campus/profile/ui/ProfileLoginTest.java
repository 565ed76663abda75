package com.tmall.campus.profile.ui;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import com.tmall.campus.home.HomeTestSupport;

import com.tmall.campus.profile.ProfileTestSupport;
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

/** Signing in through the login screen: the "My" tab then shows the account's nick, its membership card and modules from framework.v2; a card's item and a module open their pages. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ProfileLoginTest extends HomeTestSupport {
    private Application app;

    @Before
    public void setUp() throws Exception {
        app = ProfileTestSupport.start(gateway.getRoot());
        new UserInitJob().run();
        ProfileTestSupport.idleUntil(() -> UserCenter.INSTANCE.isSDKInited());
    }

    @Test
    public void signingInShowsTheNickAndTheModulesOnTheMyTab() throws Exception {
        UserCenter.INSTANCE.realLogin();
        Intent loginScreen = shadowOf(app).getNextStartedActivity();
        assertNotNull("no login screen", loginScreen);
        assertEquals(CUserLoginActivity.class.getName(), loginScreen.getComponent().getClassName());
        Activity login = ProfileTestSupport.show(loginScreen);
        // agree to the protocols, then sign in with the Taobao button
        ((android.widget.CompoundButton) login.findViewById(login.getResources().getIdentifier("aliuser_reg_checkbox", "id", login.getPackageName()))).setChecked(true);
        login.findViewById(com.tmall.campus.user.R.id.tb_onekey_login_btn).performClick();
        ProfileTestSupport.idleUntil(login::isFinishing);

        AppCompatActivity host = page();
        ProfileFragment tab = new ProfileFragment();
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, tab).commitNow();
        TextView nick = tab.requireView().findViewById(com.tmall.campus.profile.R.id.tv_nickname);
        ProfileTestSupport.idleUntil(() -> "student".contentEquals(nick.getText()));
        String log = ProfileTestSupport.requests(gateway.getRoot());
        assertTrue(log, log.contains("mtop.tmall.campus.member.app.user.get"));

        // the tab asks for its page and lays out its rows: the membership card, the tools, the modules and the orders
        ProfileTestSupport.idleUntil(() -> vipSlot(tab) != null && vipSlot(tab).getHeight() > 0);
        assertTrue(ProfileTestSupport.requests(gateway.getRoot()).contains("mtop.tmall.campus.guide.app.userprofile.framework.v2"));
        android.view.ViewGroup cards = tab.requireView().findViewById(com.tmall.campus.profile.R.id.ll_benefits);
        assertEquals(3, cards.getChildCount()); // daily coupons, mall, other benefits
        assertTrue(cards.getChildAt(2).getHeight() > 0 && laidOut(tab.requireView(), "快递券"));
        ProfileTestSupport.settle(); // the items ignore taps in their first half second
        // a benefit card's item opens the card's page
        vipSlot(tab).performClick();
        ProfileTestSupport.idleUntil(() -> shadowOf(app).peekNextStartedActivity() != null);
        assertTrue(String.valueOf(shadowOf(app).getNextStartedActivity().getExtras()).contains("https://vip.example.invalid/coupon"));
        androidx.recyclerview.widget.RecyclerView rows = tab.requireView().findViewById(com.tmall.campus.profile.R.id.rv_profile);
        rows.scrollToPosition(rows.getAdapter().getItemCount() - 1);
        ProfileTestSupport.idleUntil(() -> laidOut(tab.requireView(), "我的课表"));
        assertTrue(laidOut(tab.requireView(), "账单"));
        assertTrue(laidOut(tab.requireView(), "待付款"));
        ((View) ProfileTestSupport.find(tab.requireView(), "我的课表").getParent()).performClick();
        ProfileTestSupport.idleUntil(() -> shadowOf(app).peekNextStartedActivity() != null);
        assertEquals("com.tmall.campus.course.CourseHomeActivity", shadowOf(app).getNextStartedActivity().getComponent().getClassName());
    }

    /** The first item of the membership card's daily-coupon card, when the card shows. */
    static View vipSlot(ProfileFragment tab) {
        View vip = tab.requireView().findViewById(com.tmall.campus.profile.R.id.paid_vip_view);
        return vip == null || !vip.isShown() ? null : vip.findViewById(com.tmall.campus.profile.R.id.ll_coupon_item_1);
    }

    /** Whether the text is shown, laid out with a height, inside a row of height > 0. */
    static boolean laidOut(View root, String text) {
        View v = ProfileTestSupport.find(root, text);
        return v != null && v.getHeight() > 0 && ((View) v.getParent()).getHeight() > 0;
    }
}
