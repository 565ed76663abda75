// Stand-in for the UBiX ("UMN") ad SDK: rewarded video request parameters.
package com.zaltelio.adtype.reward.api;

public class UMNRewardParams {
    final String slotId;

    private UMNRewardParams(String slotId) { this.slotId = slotId; }

    public String getSlotId() { return slotId; }

    public static class Builder {
        private String slotId;

        public Builder setSlotId(String id) { slotId = id; return this; }
        public UMNRewardParams build() { return new UMNRewardParams(slotId); }
    }
}
