// Stand-in for the Taku (TopOn) mediation SDK: native ad loader. A placement with a unit config (see ATUnitConfig) is filled by that network
// adapter, loaded by class name (bidding units go through startBiddingRequest); any other placement
// is filled with one placeholder ad of the requested size (local extras "key_width"/"key_height").
package com.anythink.nativead.api;

import android.content.Context;
import com.anythink.core.api.ATBiddingListener;
import com.anythink.core.api.ATBiddingResult;
import com.anythink.core.api.ATCustomLoadListener;
import com.anythink.core.api.ATPlaceholder;
import com.anythink.core.api.ATUnitConfig;
import com.anythink.core.api.AdError;
import com.anythink.core.api.BaseAd;
import com.anythink.nativead.unitgroup.api.CustomNativeAd;
import com.anythink.nativead.unitgroup.api.CustomNativeAdapter;
import java.util.HashMap;
import java.util.Map;

public class ATNative {
    private final Context context;
    private final String placementId;
    private final ATNativeNetworkListener listener;
    private final Map<String, Object> localExtra = new HashMap<>();
    private NativeAd nativeAd;
    private boolean answered;

    public ATNative(Context context, String placementId, ATNativeNetworkListener listener) {
        this.context = context;
        this.placementId = placementId;
        this.listener = listener;
    }

    /**
     * Does nothing here, while the real SDK uses this call to record that the user entered the ad
     * scenario, for its reports.
     */
    public static void entryAdScenario(String placementId, String scenarioId) {
    }

    public void setLocalExtra(Map<String, Object> extra) {
        if (extra != null) localExtra.putAll(extra);
    }

    public void makeAdRequest() {
        answered = false;
        ATUnitConfig unit = ATUnitConfig.load(placementId);
        CustomNativeAdapter adapter = unit == null ? null : unit.newAdapter(CustomNativeAdapter.class);
        if (adapter == null) {
            loaded(new PlaceholderNativeAd(intOf(localExtra.get("key_width")), intOf(localExtra.get("key_height"))));
            return;
        }
        ATCustomLoadListener load = new ATCustomLoadListener() {
            public void onAdDataLoaded() { }

            public void onAdCacheLoaded(BaseAd... ads) {
                if (ads != null && ads.length > 0 && ads[0] instanceof CustomNativeAd) loaded((CustomNativeAd) ads[0]);
                else failed("4001", "adapter returned no native ad");
            }

            public void onAdLoadError(String code, String msg) { failed(code, msg); }
        };
        try {
            if (unit.bidding) {
                ATBiddingListener bid = (ATBiddingResult result, BaseAd ad) -> {
                    if (result != null && result.isSuccess && ad instanceof CustomNativeAd) loaded((CustomNativeAd) ad);
                    else failed("4002", result == null ? "no bid" : result.errorMsg);
                };
                if (!adapter.internalBid(context, unit.serverExtra, new HashMap<>(localExtra), bid)) failed("4002", "bidding not supported");
            } else {
                adapter.internalLoad(context, unit.serverExtra, new HashMap<>(localExtra), load);
            }
        } catch (Throwable t) {
            failed("4003", String.valueOf(t));
        }
    }

    private void loaded(CustomNativeAd ad) {
        if (answered) return;
        answered = true;
        nativeAd = new NativeAd(placementId, ad);
        ATPlaceholder.post(() -> {
            if (listener != null) listener.onNativeAdLoaded();
        });
    }

    private void failed(String code, String msg) {
        if (answered) return;
        answered = true;
        ATPlaceholder.post(() -> {
            if (listener != null) listener.onNativeAdLoadFail(new AdError(code, msg));
        });
    }

    /** The loaded ad, handed out once. */
    public NativeAd getNativeAd() {
        NativeAd ad = nativeAd;
        nativeAd = null;
        return ad;
    }

    private static int intOf(Object o) {
        return o instanceof Number ? ((Number) o).intValue() : 0;
    }
}
