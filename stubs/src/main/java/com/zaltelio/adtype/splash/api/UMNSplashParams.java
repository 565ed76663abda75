// Stand-in for the UBiX ("UMN") ad SDK: a splash request (slot id, size in px).
package com.zaltelio.adtype.splash.api;

public class UMNSplashParams {
    public String slotId;
    public int width;
    public int height;

    public UMNSplashParams(String slotId, int width, int height) {
        this.slotId = slotId;
        this.width = width;
        this.height = height;
    }
}
