// Stand-in for the UBiX ("UMN") ad SDK: rewarded video callbacks.
package com.zaltelio.adtype.reward.api;

import com.zaltelio.core.api.UMNError;
import com.zaltelio.core.bean.UMNAdInfo;

public interface UMNRewardListener {
    void onAdLoadSuccess(UMNAdInfo adInfo);

    void onError(UMNError error);

    void onAdShow();

    void onAdClicked();

    void onVideoPlayStart();

    void onVideoPlayComplete();

    void onRewardVerify();

    void onVideoSkip();

    void onVideoPlayError(UMNError error);

    void onAdDismiss();
}
