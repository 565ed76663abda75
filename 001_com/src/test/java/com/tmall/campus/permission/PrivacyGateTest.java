/*
 * Tests the privacy gate at launch. setUp keeps the current Instrumentation, builds the app, names
 * SplashActivity as the launcher and clears the stored consent, so each test starts as a fresh
 * install. consentScreen runs the startup screen and the consent screen it starts, and answer taps
 * agree or decline on the consent dialog. created asks whichever Instrumentation is in place at
 * that moment to build a class by name, which shows whether launches are being redirected.
 */
package com.tmall.campus.permission;

import android.app.Activity;
import android.app.ActivityThread;
import android.app.Application;
import android.app.Instrumentation;
import android.content.Intent;

import com.alibaba.android.intl.privacy.PrivacyUtil;
import com.tmall.campus.home.HomeTestSupport;
import com.tmall.campus.launcher.SplashActivity;
import com.tmall.campus.ui.widget.dialog.ConfirmDialog;
import com.tmall.campus.utils.kv.KVPreferences;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** CampusApp's privacy gate: while consent is pending every launch goes to the consent screens; agreeing lets the start go on; a policy link opens the policy page. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class PrivacyGateTest {
    private Application app;
    /**
     * The Instrumentation from before the test. tearDown puts it back so that one set during a
     * test does not carry over.
     */
    private Instrumentation host;

    @Before
    public void setUp() {
        host = ReflectionHelpers.getField(ActivityThread.currentActivityThread(), "mInstrumentation");
        // What CampusApp.attachBaseContext does.
        app = HomeTestSupport.app();
        RTPermissions.INSTANCE.setLauncherActivity(SplashActivity.class);
        // Removing the agreement key makes every test begin with consent pending.
        KVPreferences.INSTANCE.remove(PrivacyControlImpl.KEY_AGREE_PRIVACY);
    }

    @After
    public void tearDown() {
        ReflectionHelpers.setField(ActivityThread.currentActivityThread(), "mInstrumentation", host);
    }

    private Activity created(String className) throws Exception {
        Instrumentation current = ReflectionHelpers.getField(ActivityThread.currentActivityThread(), "mInstrumentation");
        // The tests compare the class of the returned activity, not the name that was asked for.
        return current.newActivity(getClass().getClassLoader(), className, new Intent());
    }

    private CPrivacyDialogActivity consentScreen() {
        // Fails at once if clearing the consent did not put the app behind the gate.
        assertTrue("a fresh install is held at the gate", RTPermissions.INSTANCE.isPrivacyIntercepted(app));
        Intent launch = new Intent(app, SplashActivity.class);
        // The startup screen is built with a launch intent for SplashActivity and must start the
        // consent dialog screen.
        Activity startup = Robolectric.buildActivity(CPrivacyStartupActivity.class, launch).setup().get();
        Intent next = shadowOf(startup).getNextStartedActivity();
        assertEquals(CPrivacyDialogActivity.class.getName(), next.getComponent().getClassName());
        CPrivacyDialogActivity screen = Robolectric.buildActivity(CPrivacyDialogActivity.class, next).setup().get();
        // Idling lets the dialog fragment be added before answer looks it up by its tag.
        ShadowLooper.idleMainLooper();
        return screen;
    }

    private static void answer(CPrivacyDialogActivity screen, boolean agree) {
        ConfirmDialog dialog = (ConfirmDialog) screen.getSupportFragmentManager().findFragmentByTag(CPrivacyDialogActivity.TAG);
        (agree ? dialog.getTvPositive() : dialog.getTvNegative()).performClick();
        // Idling runs the work the click posts, so the checks that follow see its effects.
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void pendingConsentRedirectsLaunchesAndAgreeingOpensTheLauncher() throws Exception {
        CPrivacyDialogActivity screen = consentScreen();
        // While consent is pending, a request for SplashActivity yields the startup screen
        // instead.
        assertEquals(CPrivacyStartupActivity.class, created(SplashActivity.class.getName()).getClass());

        answer(screen, true);

        // After agreeing, the privacy library no longer asks for the dialog.
        assertFalse(PrivacyUtil.isNeedShowPrivacyDialog(app));
        assertEquals(SplashActivity.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
        // The redirect is gone, so SplashActivity is now created as itself.
        assertEquals(SplashActivity.class, created(SplashActivity.class.getName()).getClass());
        assertFalse("the next start runs the launch jobs", RTPermissions.INSTANCE.isPrivacyIntercepted(app));
    }

    @Test
    public void decliningBothStepsKeepsConsentPendingAndClosesTheApp() {
        CPrivacyDialogActivity screen = consentScreen();
        // The first decline only moves the dialog to the tips step.
        answer(screen, false);
        assertFalse("the tips step comes first", screen.isFinishing());
        // The second decline closes the screen without starting anything, and consent stays
        // pending.
        answer(screen, false);

        assertTrue(screen.isFinishing());
        assertNull(shadowOf(screen).getNextStartedActivity());
        assertTrue(PrivacyUtil.isNeedShowPrivacyDialog(app));
    }

    @Test
    public void policyLinkOpensThePolicyPage() {
        CPrivacyDialogActivity screen = consentScreen();
        ConfirmDialog dialog = (ConfirmDialog) screen.getSupportFragmentManager().findFragmentByTag(CPrivacyDialogActivity.TAG);
        android.widget.TextView content = dialog.getTvContent();
        android.text.Spanned text = (android.text.Spanned) content.getText();
        String keyword = app.getString(R.string.privacy_keyword_user_privacy);
        int at = text.toString().indexOf(keyword);
        // The spans are read only over the keyword's own range, so the click reaches the link
        // attached to that word.
        android.text.style.ClickableSpan[] links = text.getSpans(at, at + keyword.length(), android.text.style.ClickableSpan.class);
        // Calls the first span's onClick directly with the content view, as a tap on the word
        // would.
        links[0].onClick(content);

        Intent next = shadowOf(screen).getNextStartedActivity();
        assertEquals(PrivacyWebActivity.class.getName(), next.getComponent().getClassName());
        PrivacyWebActivity page = Robolectric.buildActivity(PrivacyWebActivity.class, next).setup().get();
        android.webkit.WebView web = page.findViewById(R.id.web_container);
        // The page must load the policy URL taken from the string resource.
        assertEquals(app.getString(R.string.privacy_policy_url), shadowOf(web).getLastLoadedUrl());
        assertTrue(com.tmall.campus.home.HomeTestSupport.shows(page.getWindow().getDecorView(), "隐私政策"));
    }
}
