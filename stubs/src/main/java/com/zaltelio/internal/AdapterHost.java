// Stand-in for the UBiX ("UMN") ad SDK: hands an adapter's load and event callbacks on to the developer's listener.
package com.zaltelio.internal;

import com.zaltelio.core.utils.error.ErrorInfo;

public final class AdapterHost {
    private AdapterHost() { }

    public static void wire(CustomAdapterBase adapter, UMNAdListener l) {
        adapter.loadListener = new AdapterLoadListener() {
            public void onAdCacheSuccess(AdSourceInfo info) { if (l != null) l.onAdLoaded(info); }
            public void onNoAdError(ErrorInfo error) { if (l != null) l.onError(error); }
        };
        adapter.eventListener = new AdapterEventListener() {
            public void onAdShow(AdSourceInfo info) { if (l != null) l.onAdShow(info); }
            public void onAdClick(AdSourceInfo info) { if (l != null) l.onAdClick(info); }
            public void onAdDismiss(AdSourceInfo info) { if (l != null) l.onAdDismiss(info); }
            public void onShowError(ErrorInfo error) { if (l != null) l.onError(error); }
        };
    }
}
