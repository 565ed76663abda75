// Stand-in for the UBiX ("UMN") ad SDK: interstitial. Loads the placeholder at once (no network); show() covers the activity with a
// solid "Ad" view (tap = click, "x" = dismiss).
package com.zaltelio.adtype.interstital.api;

import android.app.Activity;
import android.content.Context;
import android.widget.FrameLayout;
import com.zaltelio.core.api.UMNError;
import com.zaltelio.core.bean.UMNAdInfo;
import com.zaltelio.internal.UMNPlaceholderAd;

public class UMNInterstitalAd extends UMNPlaceholderAd<UMNInterstitalListener> {
    public UMNInterstitalAd(Context context, UMNInterstitalParams params, UMNInterstitalListener listener) {
        super(params.getSlotId(), listener);
    }

    @Override
    protected void onLoaded(UMNAdInfo info) {
        if (listener != null) listener.onAdLoadSuccess(info);
    }

    public void show(Activity activity) {
        FrameLayout ad = cover(activity, "placeholder_interstitial_ad");
        if (ad == null) {
            if (listener != null) listener.showError(new UMNError(-1, "ad not ready"));
            return;
        }
        addClose(ad, () -> { if (listener != null) listener.onAdDismiss(); });
        ad.setOnClickListener(v -> { if (listener != null) listener.onAdClicked(); });
        if (listener != null) listener.onAdExposure();
    }
}
