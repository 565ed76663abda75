// Stand-in for the UBiX ("UMN") ad SDK: a loaded native ad. register() reports the exposure, wires clicks and the close view.
package com.zaltelio.adtype.nativead.api;

import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import com.zaltelio.core.bean.UMNNativeExtraInfo;
import java.util.HashMap;
import java.util.Map;

public class UMNNativeAdBean {
    private final UMNNativeMaterial material;
    private final Map<String, Object> extraMap = new HashMap<>();
    private UMNNativeEventListener eventListener;
    private UMNNativeMediaListener mediaListener;
    boolean destroyed;

    public UMNNativeAdBean(String slotId, int width, int height) {
        material = new UMNNativeMaterial(width, height);
        extraMap.put("platform_name", "placeholder");
        extraMap.put("slot_id", slotId);
    }

    public void setNativeEventListener(UMNNativeEventListener l) { eventListener = l; }
    public void setNativeMediaListener(UMNNativeMediaListener l) { mediaListener = l; }
    public boolean isValid() { return !destroyed; }
    public boolean isNativeExpress() { return false; }
    public Map<String, Object> getExtraMap() { return extraMap; }
    public UMNNativeMaterial getMaterial() { return material; }

    public void renderView(UMNNativeAdView adView, View selfRenderView) {
        if (selfRenderView.getParent() instanceof ViewGroup) {
            ((ViewGroup) selfRenderView.getParent()).removeView(selfRenderView);
        }
        adView.removeAllViews();
        adView.addView(selfRenderView);
    }

    public void register(UMNNativeAdView adView, UMNNativeExtraInfo info) {
        if (info != null && info.getClickViewList() != null) {
            for (View v : info.getClickViewList()) {
                v.setOnClickListener(c -> {
                    if (eventListener != null) eventListener.onAdClicked();
                });
            }
        }
        if (info != null && info.getCloseView() != null) {
            info.getCloseView().setOnClickListener(c -> {
                if (adView.getParent() instanceof ViewGroup) ((ViewGroup) adView.getParent()).removeView(adView);
                if (eventListener != null) eventListener.onAdClose();
            });
        }
        new Handler(Looper.getMainLooper()).post(() -> {
            if (eventListener != null && !destroyed) eventListener.onAdExposure();
        });
    }
}
