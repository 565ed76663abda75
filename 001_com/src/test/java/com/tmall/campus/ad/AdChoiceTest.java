package com.tmall.campus.ad;

import android.app.Application;

import androidx.appcompat.app.AppCompatActivity;

import com.tmall.campus.ad.dialog.OperateAdDialog;
import com.tmall.campus.ad.ubixad.utils.ProgramConfigUtils;
import com.tmall.campus.utils.kv.KVPreferences;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import static com.tmall.campus.ad.AdTestSupport.idleUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

/** Choosing the ad of a slot: the operate popup (shown as its dialog) and its daily show count, then the programmatic slot's fatigue, close flag and new day. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class AdChoiceTest extends AdTestSupport {

    @Test
    public void dailyLimitsFatigueAndCloseFlagDecideTheSlotsAd() throws Exception {
        String answer = new String(Files.readAllBytes(new File(gateway.getRoot(),
                "mtop.tmall.campus.guide.delivering.recall.general.data.query.json").toPath()), StandardCharsets.UTF_8);
        String data = new JSONObject(answer).getJSONObject("data").toString();

        // The "my" tab's popup (showCount 1): once a day, then the programmatic interstitial (fatigue 1).
        assertEquals("mineInsert_0", CampusAd.getAdid("mineInsert", null, data, null));
        AppCompatActivity mine = (AppCompatActivity) MixBannerTest.slot().getContext();
        CampusAd.INSTANCE.show(mine, null, "mineInsert_0", null, mine.getSupportFragmentManager(), null, null);
        idleUntil(() -> mine.getSupportFragmentManager().getFragments().stream().anyMatch(f -> f instanceof OperateAdDialog));
        assertNull(CampusAd.getAdid("mineInsert", null, null, null));
        assertEquals("mineInsert_insert", CampusAd.getAdid(null, "mineInsert", null, null));
        ProgramConfigUtils.INSTANCE.updatePlayCounts("mineInsert", null);
        assertNull(CampusAd.getAdid(null, "mineInsert", null, null));

        // The home girdle (no fatigue) stays until the user closes it, for that day.
        assertEquals("index_girdle_banner", CampusAd.getAdid(null, "index_girdle", null, null));
        ProgramConfigUtils.handleCloseStatus("index_girdle", null);
        assertNull(CampusAd.getAdid(null, "index_girdle", null, null));

        // A new day clears counts and close flags.
        long yesterday = System.currentTimeMillis() - 26 * 3600_000L;
        KVPreferences.INSTANCE.putLong("program_ad_play_date" + "mineInsert", yesterday);
        KVPreferences.INSTANCE.putLong("program_ad_play_date" + "index_girdle", yesterday);
        KVPreferences.INSTANCE.putLong(CampusAd.CAMPUS_AD_POPUP_DATE + "mineInsert", yesterday);
        assertEquals("mineInsert_insert", CampusAd.getAdid(null, "mineInsert", null, null));
        assertEquals("index_girdle_banner", CampusAd.getAdid(null, "index_girdle", null, null));
        assertEquals("mineInsert_0", CampusAd.getAdid("mineInsert", null, null, null));
    }
}
