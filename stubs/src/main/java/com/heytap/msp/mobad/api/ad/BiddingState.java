// Stand-in for the OPPO (HeyTap) ad SDK: shared bidding state of the placeholder ads (not priced; the rank result is kept).
package com.heytap.msp.mobad.api.ad;

public class BiddingState implements IBidding {
    private int bidEcpm;
    private String rank = "pending";

    public String getRank() { return rank; }

    @Override public int getECPM() { return 0; }
    @Override public void setBidECPM(int price) { bidEcpm = price; }
    @Override public void notifyRankWin(int secondPrice) { rank = "win:" + secondPrice; }
    @Override public void notifyRankLoss(int reason, String winnerType, int winnerPrice) { rank = "loss:" + reason + ":" + winnerType + ":" + winnerPrice; }
}
