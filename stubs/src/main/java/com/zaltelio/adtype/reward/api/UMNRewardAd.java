// Stand-in for the UBiX ("UMN") ad SDK: rewarded video. show() covers the activity with a solid "Ad" view standing for the video;
// after PLAY_MS the play completes and the reward is verified, then "x" dismisses. Tap = click.
package com.zaltelio.adtype.reward.api;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;
import com.zaltelio.core.api.UMNError;
import com.zaltelio.core.bean.UMNAdInfo;
import com.zaltelio.core.bean.UMNEcpmInfo;

public class UMNRewardAd {
    public static final long PLAY_MS = 1000L;
    private static final Handler MAIN = new Handler(Looper.getMainLooper());
    private final UMNRewardParams params;
    private final UMNRewardListener listener;
    private boolean loaded;
    private boolean destroyed;

    public UMNRewardAd(Context context, UMNRewardParams params, UMNRewardListener listener) {
        this.params = params;
        this.listener = listener;
    }

    public void loadAd() {
        MAIN.post(() -> {
            if (destroyed) return;
            loaded = true;
            if (listener != null) listener.onAdLoadSuccess(new UMNAdInfo(params.getSlotId()));
        });
    }

    public boolean isValid() { return loaded && !destroyed; }

    public UMNEcpmInfo getEcpmInfo() { return new UMNEcpmInfo(); }

    public void show(Activity activity) {
        View content = activity == null ? null : activity.findViewById(android.R.id.content);
        if (!isValid() || !(content instanceof ViewGroup)) {
            if (listener != null) listener.onVideoPlayError(new UMNError(-1, "ad not ready"));
            return;
        }
        loaded = false;
        final ViewGroup root = (ViewGroup) content;
        final FrameLayout ad = new FrameLayout(activity);
        ad.setBackgroundColor(Color.rgb(0xDD, 0xDD, 0xDD));
        ad.setTag("placeholder_reward_ad");
        TextView word = new TextView(activity);
        word.setText("Ad");
        ad.addView(word, new FrameLayout.LayoutParams(-2, -2, Gravity.CENTER));
        ad.setOnClickListener(v -> { if (listener != null) listener.onAdClicked(); });
        root.addView(ad, new ViewGroup.LayoutParams(-1, -1));
        if (listener != null) {
            listener.onAdShow();
            listener.onVideoPlayStart();
        }
        MAIN.postDelayed(() -> {
            if (listener != null) {
                listener.onVideoPlayComplete();
                listener.onRewardVerify();
            }
            TextView close = new TextView(activity);
            close.setText("x");
            close.setPadding(24, 24, 24, 24);
            close.setOnClickListener(v -> {
                root.removeView(ad);
                if (listener != null) listener.onAdDismiss();
            });
            ad.addView(close, new FrameLayout.LayoutParams(-2, -2, Gravity.TOP | Gravity.END));
        }, PLAY_MS);
    }

    public void destroy() { destroyed = true; }
}
