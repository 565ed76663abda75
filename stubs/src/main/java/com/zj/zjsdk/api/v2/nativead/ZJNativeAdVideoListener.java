// Stand-in for the ZJ ad SDK: video events of a native ad (the placeholder has no video).
package com.zj.zjsdk.api.v2.nativead;

public interface ZJNativeAdVideoListener {
    void onVideoReady();

    void onVideoStart();

    void onVideoPause();

    void onVideoResume();

    void onVideoComplete();

    void onVideoError(int code, String msg, String extra);
}
