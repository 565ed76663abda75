// Stand-in for the ZJ ad SDK: self-rendered native load callbacks.
package com.zj.zjsdk.api.v2.nativead;

import java.util.List;

public interface ZJNativeAdLoadListener {
    void onError(int code, String msg);

    void onAdLoaded(List<ZJNativeAd> ads);
}
