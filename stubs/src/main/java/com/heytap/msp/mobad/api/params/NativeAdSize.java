// Stand-in for the OPPO (HeyTap) ad SDK: the size of a template native ad (dp).
package com.heytap.msp.mobad.api.params;

public class NativeAdSize {
    public final int widthInDp;
    public final int heightInDp;

    private NativeAdSize(int w, int h) {
        widthInDp = w;
        heightInDp = h;
    }

    public static class Builder {
        private int w;
        private int h;

        public Builder setWidthInDp(int dp) { w = dp; return this; }
        public Builder setHeightInDp(int dp) { h = dp; return this; }
        public NativeAdSize build() { return new NativeAdSize(w, h); }
    }
}
