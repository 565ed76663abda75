// Stand-in for the Taku (TopOn) mediation SDK: what a rewarded-video adapter reports while showing.
package com.anythink.rewardvideo.unitgroup.api;

public interface CustomRewardedVideoEventListener {
    void onRewardedVideoAdPlayStart();

    void onRewardedVideoAdPlayEnd();

    void onRewardedVideoAdPlayFailed(String code, String msg);

    void onRewardedVideoAdClosed();

    void onReward();

    void onRewardedVideoAdPlayClicked();
}
