// Stand-in for the Taku (TopOn) mediation SDK: a loaded native ad: wraps what the network adapter (or the SDK's placeholder) built, passes the
// app's views to it and turns its events into ATNativeEventListener calls.
package com.anythink.nativead.api;

import android.view.View;
import android.view.ViewGroup;
import com.anythink.core.api.ATAdInfo;
import com.anythink.core.api.ATPlaceholder;
import com.anythink.nativead.unitgroup.api.CustomNativeAd;

public class NativeAd {
    private final ATAdInfo adInfo;
    private final CustomNativeAd customAd;
    private ATNativeEventListener listener;
    private ATNativeAdView adView;
    private boolean destroyed;

    public NativeAd(String placementId, CustomNativeAd customAd) {
        this.adInfo = new ATAdInfo(placementId, "native");
        this.customAd = customAd;
        customAd.setEventSink(new CustomNativeAd.EventSink() {
            public void onImpression() { if (listener != null && !destroyed) listener.onAdImpressed(adView, adInfo); }
            public void onClicked() { if (listener != null) listener.onAdClicked(adView, adInfo); }
            public void onDislike() { if (adView != null) ATPlaceholder.detach(adView); }
            public void onVideoStart() { if (listener != null) listener.onAdVideoStart(adView); }
            public void onVideoEnd() { if (listener != null) listener.onAdVideoEnd(adView); }
            public void onVideoFail(String code, String msg) { }
        });
    }

    public void setNativeEventListener(ATNativeEventListener l) { listener = l; }
    public ATNativeMaterial getAdMaterial() { return customAd; }
    public ATAdInfo getAdInfo() { return adInfo; }
    public boolean isValid() { return !destroyed && customAd.isValid(); }
    public boolean isNativeExpress() { return customAd.isNativeExpress(); }

    public void renderAdContainer(ATNativeAdView view, View selfRenderView) {
        adView = view;
        view.removeAllViews();
        if (selfRenderView == null) return;
        ATPlaceholder.detach(selfRenderView);
        ViewGroup container = customAd.getCustomAdContainer();
        if (container != null) {
            ATPlaceholder.detach(container);
            container.addView(selfRenderView, new ViewGroup.LayoutParams(-1, -2));
            view.addView(container, new ViewGroup.LayoutParams(-1, -2));
        } else {
            view.addView(selfRenderView, new ViewGroup.LayoutParams(-1, -2));
        }
    }

    public void prepare(ATNativeAdView view, ATNativePrepareInfo info) {
        adView = view;
        customAd.prepare(view, info);
    }

    public void destroy() {
        destroyed = true;
        customAd.destroy();
    }
}
