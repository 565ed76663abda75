/*
 * Starts SplashActivity after the ad start jobs and waits until its ad container shows the skip
 * countdown. It then checks four things: the operate splash image was downloaded to the file named
 * by its URL's MD5, the image is visible, the countdown reads a digit 1 to 4 before the skip
 * label, and the ad-resource query was sent. Finally it waits for the next activity, expects
 * MainActivity, and expects the splash to be finishing.
 */
package com.tmall.campus.ad;

import android.app.Application;
import android.content.Intent;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.tmall.campus.ad.manager.AdResourceManager;
import com.tmall.campus.launcher.SplashActivity;
import com.tmall.campus.utils.MD5Utils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.File;

import static com.tmall.campus.ad.AdTestSupport.idleUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Cold start: the operate splash of the ad-resource answer is downloaded, shown with its countdown, then the home tab opens. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ColdSplashTest extends AdTestSupport {

    @Test
    public void operateSplashShowsItsImageWithCountdownThenTheHomeTab() throws Exception {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        ViewGroup ads = splash.findViewById(com.tmall.campus.ui.R.id.adsFl);
        // The countdown view may exist before its text is set, so the wait covers both a missing
        // view and empty text.
        idleUntil(() -> ads.findViewById(R.id.tv_skip_countdown) != null
                && ((TextView) ads.findViewById(R.id.tv_skip_countdown)).getText().length() > 0);
        String url = AdTestSupport.host() + "/ad/splash-1.png";
        assertTrue("splash image not downloaded", new File(AdResourceManager.INSTANCE.getAD_BASE_PATH(), MD5Utils.INSTANCE.md5(url)).length() > 0);
        ImageView image = ads.findViewById(R.id.iv_splash);
        assertTrue(image.isShown());
        String countdown = ((TextView) ads.findViewById(R.id.tv_skip_countdown)).getText().toString();
        // Any digit from 1 to 4 passes, allowing for ticks already passed while idling.
        assertTrue(countdown, countdown.matches("[1-4] 跳过"));
        assertTrue(AdTestSupport.requests(gateway.getRoot()).contains("mtop.tmall.campus.guide.delivering.recall.general.data.query"));

        // The home screen may be started through either the activity or the application context,
        // so both are watched.
        idleUntil(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null
                || shadowOf(splash).peekNextStartedActivity() != null);
        Intent next = shadowOf(splash).peekNextStartedActivity() != null
                ? shadowOf(splash).peekNextStartedActivity() : shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity();
        assertEquals("com.tmall.campus.and.main.MainActivity", next.getComponent().getClassName());
        assertTrue(splash.isFinishing());
    }
}
