// Stand-in for the Taku (TopOn) mediation SDK: rewarded video. show() covers the activity with a solid "Ad" view standing for the video; after
// PLAY_MS the play ends and the reward is verified, then "x" closes it. Tap = click. A placement with a unit
// config (ATUnitConfig) is served by that network's rewarded-video adapter instead, loaded by class name.
package com.anythink.rewardvideo.api;

import android.app.Activity;
import android.content.Context;
import android.widget.FrameLayout;
import android.widget.TextView;
import com.anythink.core.api.ATAdInfo;
import com.anythink.core.api.ATCustomLoadListener;
import com.anythink.core.api.ATPlaceholder;
import com.anythink.core.api.ATUnitConfig;
import com.anythink.core.api.AdError;
import com.anythink.core.api.BaseAd;
import com.anythink.rewardvideo.unitgroup.api.CustomRewardVideoAdapter;
import com.anythink.rewardvideo.unitgroup.api.CustomRewardedVideoEventListener;

public class ATRewardVideoAd {
    public static final long PLAY_MS = 1000L;

    private final String placementId;
    private ATRewardVideoListener listener;
    private boolean ready;
    private final Context context;
    private CustomRewardVideoAdapter adapter;

    public ATRewardVideoAd(Context context, String placementId) {
        this.context = context;
        this.placementId = placementId;
    }

    /**
     * Does nothing in this stub, whereas the Taku SDK records the scenario entry for its
     * statistics.
     */
    public static void entryAdScenario(String placementId, String scenarioId) {
    }

    public void setAdListener(ATRewardVideoListener l) {
        listener = l;
    }

    /**
     * Without a unit config, this stub always reports a load success on the next post and never a
     * failure, unlike the Taku SDK, which requests the ad through its mediation and can call
     * onRewardedVideoAdFailed.
     */
    public void load() {
        ATUnitConfig unit = ATUnitConfig.load(placementId);
        adapter = unit == null ? null : unit.newAdapter(CustomRewardVideoAdapter.class);
        if (adapter != null) {
            loadThroughAdapter(unit);
            return;
        }
        ATPlaceholder.post(() -> {
            ready = true;
            if (listener != null) listener.onRewardedVideoAdLoaded();
        });
    }

    private void loadThroughAdapter(ATUnitConfig unit) {
        final ATRewardVideoListener l = listener;
        ATCustomLoadListener load = new ATCustomLoadListener() {
            public void onAdDataLoaded() { }

            public void onAdCacheLoaded(BaseAd... ads) {
                ready = true;
                if (l != null) l.onRewardedVideoAdLoaded();
            }

            public void onAdLoadError(String code, String msg) {
                if (l != null) l.onRewardedVideoAdFailed(new AdError(code, msg));
            }
        };
        unit.load(context, adapter, load);
    }

    public boolean isAdReady() {
        return adapter != null ? ready && adapter.isAdReady() : ready;
    }

    public void show(Activity activity) {
        if (adapter != null) {
            if (!isAdReady()) return;
            ready = false;
            final ATAdInfo info = new ATAdInfo(placementId, "rewarded_video");
            final ATRewardVideoListener l = listener;
            adapter.internalShow(activity, new CustomRewardedVideoEventListener() {
                public void onRewardedVideoAdPlayStart() { if (l != null) l.onRewardedVideoAdPlayStart(info); }
                public void onRewardedVideoAdPlayEnd() { if (l != null) l.onRewardedVideoAdPlayEnd(info); }
                public void onRewardedVideoAdPlayFailed(String code, String msg) { if (l != null) l.onRewardedVideoAdPlayFailed(new AdError(code, msg), info); }
                public void onRewardedVideoAdClosed() { if (l != null) l.onRewardedVideoAdClosed(info); }
                public void onReward() { if (l != null) l.onReward(info); }
                public void onRewardedVideoAdPlayClicked() { if (l != null) l.onRewardedVideoAdPlayClicked(info); }
            });
            return;
        }
        if (!ready) return;
        final FrameLayout ad = ATPlaceholder.overlay(activity);
        if (ad == null) return;
        ready = false;
        final ATAdInfo info = new ATAdInfo(placementId, "rewarded_video");
        final ATRewardVideoListener l = listener;
        ad.setTag("placeholder_reward_ad");
        ad.setOnClickListener(v -> {
            if (l != null) l.onRewardedVideoAdPlayClicked(info);
        });
        if (l != null) l.onRewardedVideoAdPlayStart(info);
        // The play end and the reward come after the fixed PLAY_MS delay, with no video playing,
        // whereas in the Taku SDK they follow the network's actual video.
        ATPlaceholder.postDelayed(() -> {
            if (l != null) {
                l.onRewardedVideoAdPlayEnd(info);
                l.onReward(info);
            }
            TextView close = ATPlaceholder.closeButton(activity, "x");
            close.setOnClickListener(v -> {
                ATPlaceholder.detach(ad);
                if (l != null) l.onRewardedVideoAdClosed(info);
            });
            ad.addView(close, ATPlaceholder.corner());
        }, PLAY_MS);
    }
}
