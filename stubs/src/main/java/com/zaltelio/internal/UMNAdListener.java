// Stand-in for the UBiX ("UMN") ad SDK: the developer's listener of a splash or banner slot.
package com.zaltelio.internal;

import com.zaltelio.core.utils.error.ErrorInfo;

public interface UMNAdListener {
    void onAdLoaded(AdSourceInfo info);

    void onError(ErrorInfo error);

    void onAdShow(AdSourceInfo info);

    void onAdClick(AdSourceInfo info);

    void onAdDismiss(AdSourceInfo info);
}
