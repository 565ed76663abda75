// Stand-in for the UBiX ("UMN") ad SDK: base of a custom network's splash adapter; the SDK loads the adapter class a slot names
// (UMNSplashAd), calls loadSplashAd, then show.
package com.zaltelio.adtype.splash.custom;

import android.content.Context;
import com.zaltelio.core.utils.error.ErrorInfo;
import com.zaltelio.internal.AdSourceInfo;
import com.zaltelio.internal.BaseAdConfig;
import com.zaltelio.internal.CustomAdapterBase;

public abstract class UMNCustomSplashAdapter extends CustomAdapterBase {
    public AdSourceInfo splashInfo;

    public abstract void loadSplashAd(Context context, BaseAdConfig baseAdConfig);

    public void createSplashInfo(BaseAdConfig config) {
        mBaseAdConfig = config;
        splashInfo = new AdSourceInfo(getClass().getSimpleName(), config.adSourceConfig.slotId);
    }

    public void onAdDataLoaded() { showLog(customTag, "splash data loaded"); }

    public void onAdDataLoadFailed(String code, String msg) {
        if (loadListener != null) loadListener.onNoAdError(new ErrorInfo("-1000", "no fill", code, msg).setInfo(splashInfo));
    }
}
