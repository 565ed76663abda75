// Stand-in for the UBiX ("UMN") ad SDK: native loader; every request is filled with one placeholder ad of the requested size (no network).
package com.zaltelio.adtype.nativead.api;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class UMNNativeAd {
    private final UMNNativeParams params;
    private final UMNNativeListener listener;
    private UMNNativeAdBean bean;

    public UMNNativeAd(Context context, UMNNativeParams params, UMNNativeListener listener) {
        this.params = params;
        this.listener = listener;
    }

    public void loadAd() {
        bean = new UMNNativeAdBean(params.getSlotId(), params.getWidth(), params.getHeight());
        final UMNNativeAdBean loaded = bean;
        new Handler(Looper.getMainLooper()).post(() -> {
            if (listener != null && !loaded.destroyed) listener.onLoaded(loaded);
        });
    }

    public boolean isValid() { return bean != null && !bean.destroyed; }

    /** The placeholder is not priced. */
    public EcpmInfo getEcpmInfo() { return new EcpmInfo(); }

    public void destroy() {
        if (bean != null) bean.destroyed = true;
    }

    public static class EcpmInfo {
        public String getEcpm() { return null; }
    }
}
