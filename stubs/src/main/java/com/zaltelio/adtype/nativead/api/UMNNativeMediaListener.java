// Stand-in for the UBiX ("UMN") ad SDK: native video events (the placeholder has no video).
package com.zaltelio.adtype.nativead.api;

public interface UMNNativeMediaListener {
    void onVideoStart();

    void onVideoEnd();

    void onVideoError();
}
