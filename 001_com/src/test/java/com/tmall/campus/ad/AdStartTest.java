/*
 * Relies on AdTestSupport having run the ad start jobs against the local mtop answers. It checks
 * the kept slot config and its request, that the Taku SDK started with the app's id, and that the
 * KS network's controller denies location reads. It then simulates leaving and returning to the
 * foreground after the refresh interval, and waits for the splash image file and the girdle
 * resource count.
 */
package com.tmall.campus.ad;

import android.app.Application;
import android.os.Looper;

import com.anythink.core.api.ATSDK;
import com.anythink.network.ks.KSATInitManager;
import com.tmall.campus.ad.manager.AdConfigManager;
import com.tmall.campus.ad.manager.AdResourceManager;
import com.tmall.campus.ad.takuad.TakuManager;
import com.tmall.campus.utils.MD5Utils;
import com.tmall.campus.utils.lifecycle.AppLifecycleObserver;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.File;
import java.time.Duration;

import static com.tmall.campus.ad.AdTestSupport.idleUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The ad start jobs: slot config fetched and kept, the networks started with their privacy switches, ads refetched on return to the foreground. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class AdStartTest extends AdTestSupport {

    @Test
    public void startJobsAndForegroundRefresh() throws Exception {
        // 3 is the cfColdSplash fatigue number from the shipped config answer, read back from the
        // kept config.
        assertEquals(3, AdConfigManager.INSTANCE.getAdConfig("cfColdSplash").getFatiqueNum());
        assertTrue(AdTestSupport.requests(gateway.getRoot()).contains("mtop.tmall.campus.guide.advertising.config.list"));

        assertTrue(ATSDK.isStarted());
        assertEquals(TakuManager.TAKU_APP_ID, ATSDK.getAppId());
        assertFalse(KSATInitManager.getInstance().getKsatCustomController().getKsCustomeController().canReadLocation());

        // Back from the background after the refresh interval: ad resources fetched, splash images downloaded.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61));
        // The clock was advanced 61 seconds first, so on return to the foreground the refresh
        // interval counts as passed.
        AppLifecycleObserver.INSTANCE.onEnterBackground();
        AppLifecycleObserver.INSTANCE.onEnterForeground();
        String url = AdTestSupport.host() + "/ad/splash-1.png";
        // Downloaded images are stored under the MD5 of their URL as the file name.
        File image = new File(AdResourceManager.INSTANCE.getAD_BASE_PATH(), MD5Utils.INSTANCE.md5(url));
        // Waits for both the download and the girdle count, since they finish asynchronously.
        idleUntil(() -> image.length() > 0 && Integer.valueOf(1).equals(CampusAd.INSTANCE.getResourceCount("girdle")));
        assertTrue(AdTestSupport.requests(gateway.getRoot()).contains("mtop.tmall.campus.guide.delivering.recall.general.data.query"));
    }
}
