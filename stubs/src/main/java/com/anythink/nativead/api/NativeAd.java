// Stand-in for the Taku (TopOn) mediation SDK: a loaded native ad (self-rendered). prepare() reports the impression and wires the click views.
package com.anythink.nativead.api;

import android.view.View;
import android.view.ViewGroup;
import com.anythink.core.api.ATAdInfo;
import com.anythink.core.api.ATPlaceholder;

public class NativeAd {
    private final ATAdInfo adInfo;
    private final ATNativeMaterial material;
    private ATNativeEventListener listener;
    private boolean destroyed;

    public NativeAd(String placementId, int width, int height) {
        this.adInfo = new ATAdInfo(placementId, "native");
        this.material = new ATNativeMaterial(width, height);
    }

    public void setNativeEventListener(ATNativeEventListener l) { listener = l; }
    public ATNativeMaterial getAdMaterial() { return material; }
    public ATAdInfo getAdInfo() { return adInfo; }
    public boolean isValid() { return !destroyed; }
    public boolean isNativeExpress() { return false; }

    public void renderAdContainer(ATNativeAdView view, View selfRenderView) {
        ATPlaceholder.detach(selfRenderView);
        view.removeAllViews();
        view.addView(selfRenderView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
    }

    public void prepare(final ATNativeAdView view, ATNativePrepareInfo info) {
        if (info != null && info.getClickViewList() != null) {
            for (View v : info.getClickViewList()) {
                v.setOnClickListener(c -> {
                    if (listener != null) listener.onAdClicked(view, adInfo);
                });
            }
        }
        ATPlaceholder.post(() -> {
            if (listener != null && !destroyed) listener.onAdImpressed(view, adInfo);
        });
    }

    public void destroy() { destroyed = true; }
}
