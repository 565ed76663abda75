// Stand-in for the UBiX ("UMN") ad SDK: native ad events.
package com.zaltelio.adtype.nativead.api;

public interface UMNNativeEventListener {
    void onAdExposure();

    void onAdClicked();

    void onAdClose();
}
