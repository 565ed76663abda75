// Stand-in for the UBiX ("UMN") ad SDK: what an adapter reports about the ad it loaded (network, slot, bid price).
package com.zaltelio.internal;

public class AdSourceInfo {
    public final String network;
    public final String slotId;
    private int biddingEcpm;

    public AdSourceInfo(String network, String slotId) {
        this.network = network;
        this.slotId = slotId;
    }

    public void setBiddingEcpm(int ecpm) { biddingEcpm = ecpm; }

    public int getBiddingEcpm() { return biddingEcpm; }

    @Override
    public String toString() { return network + ":" + slotId; }
}
