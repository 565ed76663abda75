// Stand-in for the UBiX ("UMN") ad SDK: a banner request (slot id, size in px, extras).
package com.zaltelio.adtype.banner.api;

import java.util.HashMap;
import java.util.Map;

public class UMNBannerParams {
    public String slotId;
    public int width;
    public int height;
    public Map<String, Object> map = new HashMap<>();

    public UMNBannerParams(String slotId, int width, int height) {
        this.slotId = slotId;
        this.width = width;
        this.height = height;
    }
}
