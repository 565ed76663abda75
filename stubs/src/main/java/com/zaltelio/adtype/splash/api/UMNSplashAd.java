// Stand-in for the UBiX ("UMN") ad SDK: a splash slot. The slot's unit config (UnitConfig) names the custom-network adapter; the SDK
// loads that class by name, hands it the config and its listeners, and shows through it. No config = error "no fill".
package com.zaltelio.adtype.splash.api;

import android.content.Context;
import android.view.ViewGroup;
import com.zaltelio.adtype.splash.custom.UMNCustomSplashAdapter;
import com.zaltelio.internal.UMNAdListener;
import com.zaltelio.internal.UMNAdapterAd;

public class UMNSplashAd extends UMNAdapterAd<UMNCustomSplashAdapter> {
    private final UMNSplashParams params;

    public UMNSplashAd(Context context, UMNSplashParams params, UMNAdListener listener) {
        super(context, listener);
        this.params = params;
    }

    public void loadSplashAd() {
        load(params.slotId, params, UMNCustomSplashAdapter.class, (adapter, config) -> adapter.loadSplashAd(context, config));
    }

    public void showSplashAd(ViewGroup container) {
        show(container);
    }
}
