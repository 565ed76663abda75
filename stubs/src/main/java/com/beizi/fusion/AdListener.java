// Stand-in for the Beizi ad SDK: splash callbacks.
package com.beizi.fusion;

public interface AdListener {
    void onAdLoaded();

    void onAdFailedToLoad(int code);

    void onAdShown();

    void onAdClosed();

    void onAdClicked();

    void onAdTick(long millisUntilFinished);
}
