/*
 * Wraps one template ad view from a shared template ad so that each view can be shown and
 * destroyed on its own. The shared ad itself is destroyed only when its last sibling is destroyed.
 */
package com.anythink.network.oppo;

import android.view.View;

import com.anythink.nativead.unitgroup.api.CustomNativeAd;
import com.heytap.msp.mobad.api.ad.NativeTempletAd;
import com.heytap.msp.mobad.api.params.INativeTempletAdView;

public class OppoATNativeExpressAd extends CustomNativeAd {
    public static final String TAG = "OppoATNativeExpressAd";

    public NativeTempletAd nativeTempletAd;
    public INativeTempletAdView adView;
    public int[] refCount; //广告销毁引用计数器

    public OppoATNativeExpressAd(NativeTempletAd nativeTempletAd, INativeTempletAdView adView, int[] refCount) {
        this.nativeTempletAd = nativeTempletAd;
        this.adView = adView;
        this.refCount = refCount;
    }

    @Override
    public boolean isNativeExpress() {
        return true;
    }

    @Override
    public void destroy() {
        //销毁单个广告
        if (adView != null) {
            adView.destroy();
        }

        // refCount is one array shared by every ad from the same load and starts at their count.
        // With 3 ads, the third destroy brings it to 0 and frees the template ad.
        refCount[0] = refCount[0] - 1;
        if (refCount[0] == 0) {
            if (nativeTempletAd != null) {
                //最后一个广告销毁时释放模板广告
                nativeTempletAd.destroyAd();
            }
        }
    }

    @Override
    public View getAdMediaView(Object... objects) {
        return adView == null ? null : adView.getAdView();
    }

    public INativeTempletAdView getINativeTempletAdView() {
        return adView;
    }
}
