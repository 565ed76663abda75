// Stand-in for the UBiX ("UMN") ad SDK: a banner slot, served by the custom-network adapter its unit config names (loaded by class
// name, as the SDK does). No config = error "no fill".
package com.zaltelio.adtype.banner.api;

import android.content.Context;
import android.view.ViewGroup;
import com.zaltelio.adtype.banner.custom.UMNCustomBannerAdapter;
import com.zaltelio.internal.UMNAdListener;
import com.zaltelio.internal.UMNAdapterAd;

public class UMNBannerAd extends UMNAdapterAd<UMNCustomBannerAdapter> {
    private final UMNBannerParams params;

    public UMNBannerAd(Context context, UMNBannerParams params, UMNAdListener listener) {
        super(context, listener);
        this.params = params;
    }

    public void loadAd() {
        load(params.slotId, params, UMNCustomBannerAdapter.class, (adapter, config) -> adapter.loadBannerAd(context, config));
    }

    public void showAd(ViewGroup container) {
        show(container);
    }
}
