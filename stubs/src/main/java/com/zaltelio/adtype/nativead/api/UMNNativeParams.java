// Stand-in for the UBiX ("UMN") ad SDK: native request parameters.
package com.zaltelio.adtype.nativead.api;

public class UMNNativeParams {
    private final int width;
    private final int height;
    private final String slotId;
    private final int adStyle;

    private UMNNativeParams(Builder b) {
        width = b.width;
        height = b.height;
        slotId = b.slotId;
        adStyle = b.adStyle;
    }

    public int getWidth() { return width; }
    public int getHeight() { return height; }
    public String getSlotId() { return slotId; }
    public int getAdStyle() { return adStyle; }

    public static class Builder {
        private int width;
        private int height;
        private String slotId;
        private int adStyle;

        public Builder setWidth(int w) { width = w; return this; }
        public Builder setHeight(int h) { height = h; return this; }
        public Builder setSlotId(String id) { slotId = id; return this; }
        public Builder setAdStyle(int s) { adStyle = s; return this; }
        public UMNNativeParams build() { return new UMNNativeParams(this); }
    }
}
