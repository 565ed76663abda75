// Stand-in for the UBiX ("UMN") ad SDK: interstitial request parameters.
package com.zaltelio.adtype.interstital.api;

public class UMNInterstitalParams {
    final String slotId;
    final int width;
    final int height;

    private UMNInterstitalParams(Builder b) {
        slotId = b.slotId;
        width = b.width;
        height = b.height;
    }

    public String getSlotId() { return slotId; }

    public static class Builder {
        private String slotId;
        private int width;
        private int height;

        public Builder setSlotId(String id) { slotId = id; return this; }
        public Builder setInterstitalWidth(int w) { width = w; return this; }
        public Builder setInterstitalHeight(int h) { height = h; return this; }
        public UMNInterstitalParams build() { return new UMNInterstitalParams(this); }
    }
}
