// Stand-in for the Taku (TopOn) mediation SDK: interstitial ad. Loads the placeholder at once; show() covers the activity with a solid "Ad" view
// (tap = click, "x" = close).
package com.anythink.interstitial.api;

import android.app.Activity;
import android.content.Context;
import android.widget.FrameLayout;
import android.widget.TextView;
import com.anythink.core.api.ATAdInfo;
import com.anythink.core.api.ATPlaceholder;

public class ATInterstitial {
    private final String placementId;
    private ATInterstitialListener listener;
    private boolean ready;

    /**
     * The context is ignored in this stub, whereas the real SDK uses it to load the ad.
     */
    public ATInterstitial(Context context, String placementId) {
        this.placementId = placementId;
    }

    /**
     * Empty in this stub, while the real SDK uses this call to record that the user entered the ad
     * scenario, for its statistics.
     */
    public static void entryAdScenario(String placementId, String scenarioId) {
    }

    public void setAdListener(ATInterstitialListener l) {
        listener = l;
    }

    public void load() {
        ATPlaceholder.post(() -> {
            ready = true;
            if (listener != null) listener.onInterstitialAdLoaded();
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
        final ATAdInfo info = new ATAdInfo(placementId, "interstitial");
        ad.setTag("placeholder_interstitial_ad");
        ad.setOnClickListener(v -> {
            if (listener != null) listener.onInterstitialAdClicked(info);
        });
        TextView close = ATPlaceholder.closeButton(activity, "x");
        close.setOnClickListener(v -> {
            ATPlaceholder.detach(ad);
            if (listener != null) listener.onInterstitialAdClose(info);
        });
        ad.addView(close, ATPlaceholder.corner());
        if (listener != null) listener.onInterstitialAdShow(info);
    }

    public void destroy() {
        ready = false;
        listener = null;
    }
}
