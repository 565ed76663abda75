// Stand-in for the UBiX ("UMN") ad SDK: interstitial callbacks.
package com.zaltelio.adtype.interstital.api;

import com.zaltelio.core.api.UMNError;
import com.zaltelio.core.bean.UMNAdInfo;

public interface UMNInterstitalListener {
    void onAdLoadSuccess(UMNAdInfo adInfo);

    void onError(UMNError error);

    void onAdClicked();

    void onAdExposure();

    void onAdDismiss();

    void showError(UMNError error);
}
