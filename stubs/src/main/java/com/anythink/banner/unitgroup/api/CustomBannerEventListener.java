// Stand-in for the Taku (TopOn) mediation SDK: what a banner adapter reports while showing.
package com.anythink.banner.unitgroup.api;

public interface CustomBannerEventListener {
    void onBannerAdShow();

    void onBannerAdClicked();

    void onBannerAdClose();
}
