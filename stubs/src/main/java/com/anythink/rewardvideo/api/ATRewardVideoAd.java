// Stand-in for the Taku (TopOn) mediation SDK: rewarded video. show() covers the activity with a solid "Ad" view standing for the video; after
// PLAY_MS the play ends and the reward is verified, then "x" closes it. Tap = click.
package com.anythink.rewardvideo.api;

import android.app.Activity;
import android.content.Context;
import android.widget.FrameLayout;
import android.widget.TextView;
import com.anythink.core.api.ATAdInfo;
import com.anythink.core.api.ATPlaceholder;

public class ATRewardVideoAd {
    public static final long PLAY_MS = 1000L;

    private final String placementId;
    private ATRewardVideoListener listener;
    private boolean ready;

    public ATRewardVideoAd(Context context, String placementId) {
        this.placementId = placementId;
    }

    public void setAdListener(ATRewardVideoListener l) {
        listener = l;
    }

    public void load() {
        ATPlaceholder.post(() -> {
            ready = true;
            if (listener != null) listener.onRewardedVideoAdLoaded();
        });
    }

    public boolean isAdReady() {
        return ready;
    }

    public void show(Activity activity) {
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
