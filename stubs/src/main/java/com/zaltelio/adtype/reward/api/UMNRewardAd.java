// Stand-in for the UBiX ("UMN") ad SDK: rewarded video. show() covers the activity with a solid "Ad" view standing for the video;
// after PLAY_MS the play completes and the reward is verified, then "x" dismisses. Tap = click.
package com.zaltelio.adtype.reward.api;

import android.app.Activity;
import android.content.Context;
import android.widget.FrameLayout;
import com.zaltelio.core.api.UMNError;
import com.zaltelio.core.bean.UMNAdInfo;
import com.zaltelio.internal.UMNPlaceholderAd;

public class UMNRewardAd extends UMNPlaceholderAd<UMNRewardListener> {
    public static final long PLAY_MS = 1000L;

    public UMNRewardAd(Context context, UMNRewardParams params, UMNRewardListener listener) {
        super(params.getSlotId(), listener);
    }

    @Override
    protected void onLoaded(UMNAdInfo info) {
        if (listener != null) listener.onAdLoadSuccess(info);
    }

    public void show(Activity activity) {
        FrameLayout ad = cover(activity, "placeholder_reward_ad");
        if (ad == null) {
            if (listener != null) listener.onVideoPlayError(new UMNError(-1, "ad not ready"));
            return;
        }
        ad.setOnClickListener(v -> { if (listener != null) listener.onAdClicked(); });
        if (listener != null) {
            listener.onAdShow();
            listener.onVideoPlayStart();
        }
        MAIN.postDelayed(() -> {
            if (listener != null) {
                listener.onVideoPlayComplete();
                listener.onRewardVerify();
            }
            addClose(ad, () -> { if (listener != null) listener.onAdDismiss(); });
        }, PLAY_MS);
    }
}
