// Stand-in for the Taku (TopOn) mediation SDK: native ad loader; every request is filled with one placeholder NativeAd of the requested size
// (local extras "key_width"/"key_height").
package com.anythink.nativead.api;

import android.content.Context;
import java.util.HashMap;
import java.util.Map;

public class ATNative {
    private final String placementId;
    private final ATNativeNetworkListener listener;
    private final Map<String, Object> localExtra = new HashMap<>();
    private NativeAd nativeAd;

    public ATNative(Context context, String placementId, ATNativeNetworkListener listener) {
        this.placementId = placementId;
        this.listener = listener;
    }

    public static void entryAdScenario(String placementId, String scenarioId) {
    }

    public void setLocalExtra(Map<String, Object> extra) {
        if (extra != null) localExtra.putAll(extra);
    }

    public void makeAdRequest() {
        final int w = intOf(localExtra.get("key_width"));
        final int h = intOf(localExtra.get("key_height"));
        nativeAd = new NativeAd(placementId, w, h);
        com.anythink.core.api.ATPlaceholder.post(() -> {
            if (listener != null) listener.onNativeAdLoaded();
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
