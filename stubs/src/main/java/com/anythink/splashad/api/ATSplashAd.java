// Stand-in for the Taku (TopOn) mediation SDK: splash ad. Loading always succeeds at once with the placeholder; show() puts a solid "Ad" view
// into the container with a "Skip" button, reports a click on tap and dismisses after SHOW_MS or on skip.
package com.anythink.splashad.api;

import android.app.Activity;
import android.content.Context;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;
import com.anythink.core.api.ATAdInfo;
import com.anythink.core.api.ATCustomLoadListener;
import com.anythink.core.api.ATPlaceholder;
import com.anythink.core.api.ATUnitConfig;
import com.anythink.core.api.AdError;
import com.anythink.core.api.BaseAd;
import com.anythink.splashad.unitgroup.api.CustomSplashAdapter;
import com.anythink.splashad.unitgroup.api.CustomSplashEventListener;

public class ATSplashAd {
    public static final long SHOW_MS = 3000L;

    private final String placementId;
    private final ATSplashExListener listener;
    private boolean ready;
    private boolean dismissed;
    private final Context context;
    private CustomSplashAdapter adapter;

    public ATSplashAd(Context context, String placementId, ATSplashExListener listener) {
        this.context = context;
        this.placementId = placementId;
        this.listener = listener;
    }

    /**
     * Does nothing in this stub, whereas the Taku SDK records the scenario entry for its
     * statistics.
     */
    public static void entryAdScenario(String placementId, String scenarioId) {
    }

    /**
     * Without a unit config, the load always succeeds in this stub, unlike the Taku SDK, which can
     * call onNoAdError.
     */
    public void loadAd() {
        ATUnitConfig unit = ATUnitConfig.load(placementId);
        adapter = unit == null ? null : unit.newAdapter(CustomSplashAdapter.class);
        if (adapter != null) {
            loadThroughAdapter(unit);
            return;
        }
        ATPlaceholder.post(() -> {
            ready = true;
            // The timeout flag is false every time, because this stub has no load timeout; the
            // Taku SDK passes true when loading ran past its timeout.
            if (listener != null) listener.onAdLoaded(false);
        });
    }

    private void loadThroughAdapter(ATUnitConfig unit) {
        ATCustomLoadListener load = new ATCustomLoadListener() {
            public void onAdDataLoaded() { }

            public void onAdCacheLoaded(BaseAd... ads) {
                ready = true;
                if (listener != null) listener.onAdLoaded(false);
            }

            public void onAdLoadError(String code, String msg) {
                if (listener != null) listener.onNoAdError(new AdError(code, msg));
            }
        };
        unit.load(context, adapter, load);
    }

    public boolean isAdReady() {
        return adapter != null ? ready && adapter.isAdReady() : ready;
    }

    public void show(Activity activity, ViewGroup container) {
        if (adapter != null) {
            if (!isAdReady()) return;
            ready = false;
            final ATAdInfo info = new ATAdInfo(placementId, "splash");
            adapter.internalShow(activity, container, new CustomSplashEventListener() {
                public void onSplashAdShow() { if (listener != null) listener.onAdShow(info); }

                public void onSplashAdClicked() { if (listener != null) listener.onAdClick(info); }

                public void onSplashAdDismiss() {
                    if (!dismissed && listener != null) listener.onAdDismiss(info, new ATSplashAdExtraInfo(ATSplashAdExtraInfo.DISMISS_TYPE_TIMEOVER));
                    dismissed = true;
                }

                public void onSplashAdShowFail(AdError error) {
                    if (!dismissed && listener != null) listener.onAdDismiss(info, new ATSplashAdExtraInfo(ATSplashAdExtraInfo.DISMISS_TYPE_SHOWFAILED));
                    dismissed = true;
                }
            });
            return;
        }
        if (!ready || container == null) return;
        ready = false;
        final ATAdInfo info = new ATAdInfo(placementId, "splash");
        final FrameLayout ad = ATPlaceholder.create(activity, container.getWidth(), container.getHeight());
        ad.setTag("placeholder_splash_ad");
        ad.setOnClickListener(v -> {
            if (listener != null) listener.onAdClick(info);
        });
        TextView skip = ATPlaceholder.closeButton(activity, "Skip");
        skip.setOnClickListener(v -> dismiss(ad, info, ATSplashAdExtraInfo.DISMISS_TYPE_SKIP));
        ad.addView(skip, ATPlaceholder.corner());
        container.addView(ad);
        if (listener != null) listener.onAdShow(info);
        ATPlaceholder.postDelayed(() -> dismiss(ad, info, ATSplashAdExtraInfo.DISMISS_TYPE_TIMEOVER), SHOW_MS);
    }

    private void dismiss(FrameLayout ad, ATAdInfo info, int type) {
        if (dismissed) return;
        dismissed = true;
        ATPlaceholder.detach(ad);
        if (listener != null) listener.onAdDismiss(info, new ATSplashAdExtraInfo(type));
    }
}
