// Stand-in for the UBiX ("UMN") ad SDK: a banner slot, served by the custom-network adapter its unit config names (loaded by class
// name, as the SDK does). No config = error "no fill".
package com.zaltelio.adtype.banner.api;

import android.content.Context;
import android.view.ViewGroup;
import com.zaltelio.adtype.banner.custom.UMNCustomBannerAdapter;
import com.zaltelio.core.utils.error.ErrorInfo;
import com.zaltelio.internal.AdapterHost;
import com.zaltelio.internal.BaseAdConfig;
import com.zaltelio.internal.UMNAdListener;
import com.zaltelio.internal.UnitConfig;
import com.zaltelio.utils.BaseUtils;

public class UMNBannerAd {
    private final Context context;
    private final UMNBannerParams params;
    private final UMNAdListener listener;
    private UMNCustomBannerAdapter adapter;

    public UMNBannerAd(Context context, UMNBannerParams params, UMNAdListener listener) {
        BaseUtils.setContext(context);
        this.context = context;
        this.params = params;
        this.listener = listener;
    }

    public void loadAd() {
        UnitConfig unit = UnitConfig.load(params.slotId);
        adapter = unit == null ? null : unit.newAdapter(UMNCustomBannerAdapter.class);
        if (adapter == null) {
            if (listener != null) listener.onError(new ErrorInfo("-1000", "no fill"));
            return;
        }
        AdapterHost.wire(adapter, listener);
        adapter.loadBannerAd(context, new BaseAdConfig(unit.appId, unit.slotId, params));
    }

    public void showAd(ViewGroup container) {
        if (adapter != null) adapter.show(container);
    }

    public void destroy() {
        if (adapter != null) adapter.destory();
    }
}
