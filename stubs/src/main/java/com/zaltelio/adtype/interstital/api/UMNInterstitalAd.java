// Stand-in for the UBiX ("UMN") ad SDK: interstitial. Loads the placeholder at once (no network); show() covers the activity with a
// solid "Ad" view (tap = click, "x" = dismiss).
package com.zaltelio.adtype.interstital.api;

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

public class UMNInterstitalAd {
    private final UMNInterstitalParams params;
    private final UMNInterstitalListener listener;
    private boolean loaded;
    private boolean destroyed;

    public UMNInterstitalAd(Context context, UMNInterstitalParams params, UMNInterstitalListener listener) {
        this.params = params;
        this.listener = listener;
    }

    public void loadAd() {
        new Handler(Looper.getMainLooper()).post(() -> {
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
            if (listener != null) listener.showError(new UMNError(-1, "ad not ready"));
            return;
        }
        loaded = false;
        final ViewGroup root = (ViewGroup) content;
        final FrameLayout ad = new FrameLayout(activity);
        ad.setBackgroundColor(Color.rgb(0xDD, 0xDD, 0xDD));
        ad.setTag("placeholder_interstitial_ad");
        TextView word = new TextView(activity);
        word.setText("Ad");
        ad.addView(word, new FrameLayout.LayoutParams(-2, -2, Gravity.CENTER));
        TextView close = new TextView(activity);
        close.setText("x");
        close.setPadding(24, 24, 24, 24);
        close.setOnClickListener(v -> {
            root.removeView(ad);
            if (listener != null) listener.onAdDismiss();
        });
        ad.addView(close, new FrameLayout.LayoutParams(-2, -2, Gravity.TOP | Gravity.END));
        ad.setOnClickListener(v -> { if (listener != null) listener.onAdClicked(); });
        root.addView(ad, new ViewGroup.LayoutParams(-1, -1));
        if (listener != null) listener.onAdExposure();
    }

    public void destroy() { destroyed = true; }
}
