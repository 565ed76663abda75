// Stand-in for the OPPO (HeyTap) ad SDK: rewarded video request parameters.
package com.heytap.msp.mobad.api.params;

public class RewardVideoAdParams {
    public static class Builder {
        public RewardVideoAdParams build() { return new RewardVideoAdParams(); }
    }
}
