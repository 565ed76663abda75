// Stand-in for the UBiX ("UMN") ad SDK: a splash slot. The slot's unit config (UnitConfig) names the custom-network adapter; the SDK
// loads that class by name, hands it the config and its listeners, and shows through it. No config = error "no fill".
package com.zaltelio.adtype.splash.api;

import android.content.Context;
import android.view.ViewGroup;
import com.zaltelio.adtype.splash.custom.UMNCustomSplashAdapter;
import com.zaltelio.core.utils.error.ErrorInfo;
import com.zaltelio.internal.AdapterHost;
import com.zaltelio.internal.BaseAdConfig;
import com.zaltelio.internal.UMNAdListener;
import com.zaltelio.internal.UnitConfig;
import com.zaltelio.utils.BaseUtils;

public class UMNSplashAd {
    private final Context context;
    private final UMNSplashParams params;
    private final UMNAdListener listener;
    private UMNCustomSplashAdapter adapter;

    public UMNSplashAd(Context context, UMNSplashParams params, UMNAdListener listener) {
        BaseUtils.setContext(context);
        this.context = context;
        this.params = params;
        this.listener = listener;
    }

    public void loadSplashAd() {
        UnitConfig unit = UnitConfig.load(params.slotId);
        adapter = unit == null ? null : unit.newAdapter(UMNCustomSplashAdapter.class);
        if (adapter == null) {
            if (listener != null) listener.onError(new ErrorInfo("-1000", "no fill"));
            return;
        }
        AdapterHost.wire(adapter, listener);
        adapter.loadSplashAd(context, new BaseAdConfig(unit.appId, unit.slotId, params));
    }

    public void showSplashAd(ViewGroup container) {
        if (adapter != null) adapter.show(container);
    }

    public void destroy() {
        if (adapter != null) adapter.destory();
    }
}
