// Stand-in for the UBiX ("UMN") ad SDK: base of a custom network's banner adapter; the SDK loads the adapter class a slot names
// (UMNBannerAd), calls loadBannerAd, then show.
package com.zaltelio.adtype.banner.custom;

import android.content.Context;
import android.view.View;
import com.zaltelio.internal.AdSourceInfo;
import com.zaltelio.internal.BaseAdConfig;
import com.zaltelio.internal.CustomAdapterBase;

public abstract class UMNCustomBannerAdapter extends CustomAdapterBase {
    public AdSourceInfo absUbixInfo;

    public abstract void loadBannerAd(Context context, BaseAdConfig config);

    public abstract View getView();

    public void createADInfo(BaseAdConfig config) {
        mBaseAdConfig = config;
        absUbixInfo = new AdSourceInfo(getClass().getSimpleName(), config.slotConfig.slotId);
    }
}
