// Stand-in for the OPPO (HeyTap) ad SDK: rewarded video callbacks.
package com.heytap.msp.mobad.api.listener;

public interface IRewardVideoAdListener {
    void onAdSuccess();

    void onAdFailed(String msg);

    void onAdFailed(int code, String msg);

    void onAdClick(long playedTime);

    void onVideoPlayStart();

    void onVideoPlayComplete();

    void onVideoPlayError(String msg);

    void onVideoPlayClose(long playedTime);

    void onLandingPageOpen();

    void onLandingPageClose();

    void onReward(Object... objects);
}
