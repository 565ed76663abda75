// Stand-in for the OPPO (HeyTap) ad SDK: the bidding side of an ad (price, and the rank result the host reports back).
package com.heytap.msp.mobad.api.ad;

public interface IBidding {
    int getECPM();

    void setBidECPM(int price);

    void notifyRankWin(int secondPrice);

    void notifyRankLoss(int reason, String winnerType, int winnerPrice);
}
