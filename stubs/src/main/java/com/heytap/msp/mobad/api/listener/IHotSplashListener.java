// Stand-in for the OPPO (HeyTap) ad SDK: splash callbacks.
package com.heytap.msp.mobad.api.listener;

public interface IHotSplashListener {
    void onAdReady();

    void onAdShow(String extra);

    void onAdClick();

    void onAdDismissed();

    void onAdFailed(int code, String msg);
}
