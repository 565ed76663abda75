// Stand-in for the UBiX ("UMN") ad SDK: native load callbacks.
package com.zaltelio.adtype.nativead.api;

import com.zaltelio.core.api.UMNError;

public interface UMNNativeListener {
    void onLoaded(UMNNativeAdBean nativeAd);

    void onError(UMNError error);
}
