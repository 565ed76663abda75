// Stand-in for the JD (Jingmei) ad SDK: an ad request (slot id, size, close button).
package com.jd.ad.sdk.dl.model;

public class JADSlot {
    public final String slotId;
    public final float width;
    public final float height;
    public final boolean closeButtonHidden;

    private JADSlot(Builder b) {
        slotId = b.slotId;
        width = b.width;
        height = b.height;
        closeButtonHidden = b.closeHidden;
    }

    public static class Builder {
        private String slotId;
        private float width;
        private float height;
        private boolean closeHidden;

        public Builder setSlotID(String id) { slotId = id; return this; }

        public Builder setSize(float w, float h) { width = w; height = h; return this; }

        public Builder setCloseButtonHidden(boolean hidden) { closeHidden = hidden; return this; }

        public JADSlot build() { return new JADSlot(this); }
    }
}
