/*
 * Passes the mediation auction result back to a heytap IBidding object, with prices as whole RMB
 * cents. A win reports the rounded second price and sets the rounded winning price as the bid
 * ECPM. A loss maps the loss code to a reason and the winner's adn_id to a winner type before
 * reporting. Either notice clears the stored IBidding, so only the first notice per object reaches
 * the SDK.
 */
package com.anythink.network.oppo;

import com.anythink.core.api.ATAdConst;
import com.anythink.core.api.ATBiddingNotice;
import com.anythink.core.api.ATInitMediation;
import com.heytap.msp.mobad.api.ad.IBidding;

import java.util.Map;

public class OppoATBiddingNotice implements ATBiddingNotice {
    // 竞败原因-胜者为其他外部ssp
    public static final String OTHER = "other";
    // 竞败原因-胜者为聚合sdk
    public static final String MOB = "mob";

    /**
     * Becomes null after the first win or loss notice; both notices check it before calling the
     * SDK.
     */
    public IBidding bidding;

    public static final String TAG = "OppoATBiddingNotice";




    public OppoATBiddingNotice(IBidding bidding) {
        this.bidding = bidding;


    }

    @Override
    public void notifyBidDisplay(boolean isWinner, double displayPrice) {

    }

    @Override
    public ATAdConst.CURRENCY getNoticePriceCurrency() {
        return ATAdConst.CURRENCY.RMB_CENT;
    }

    @Override
    public void notifyBidLoss(String lossCode, double winPrice, Map<String, Object> lossInfo) {

        // 外部竞败后回调
        int lossReason = 4;
        String lossWinnerType = OTHER;

        // Codes not listed keep reason 4, while for example "104" gives 1. lossCode must be
        // non-null, since a switch on a null String throws NullPointerException.
        switch (lossCode) {
            case "2":
                lossReason = 2;
                break;
            case "104":
                lossReason = 1;
                break;
            case "102":
            case "103":
                lossReason = 1;
                break;
        }
        int adnId = ATInitMediation.getIntFromMap(lossInfo, "adn_id", -1);
        // A missing adn_id reads as -1 and leaves the winner type as OTHER; only ids 1 and 2 give
        // MOB.
        if (adnId == 1 || adnId == 2) {
            lossWinnerType = MOB;
        }
        // Rounded to the nearest whole cent, so 123.6 becomes 124.
        int winnerBidPrice = (int) Math.round(winPrice);

        StringBuilder builder = new StringBuilder();
        builder.append(bidding != null ? bidding.toString() : "")
                .append(": ")
                .append("notifyBidLoss")
                .append(" lossCode: ")
                .append(lossCode)
                .append(", lossReason: ")
                .append(lossReason)
                .append(", winnerPrice: ")
                .append(winnerBidPrice);
        if (bidding != null) {
            bidding.notifyRankLoss(lossReason, lossWinnerType, winnerBidPrice);
        }
        bidding = null;


    }

    @Override
    public void notifyBidWin(double winnerBidPrice, double secondBidPrice, Map<String, Object> winInfo) {
        StringBuilder builder = new StringBuilder();
        builder.append(bidding != null ? bidding.toString() : "")
                .append(": ")
                .append("notifyBidWin")
                .append(" ")
                .append("secondPrice:")
                .append(secondBidPrice);
        // Both prices are rounded the same way, so 88.4 and 120.5 become 88 and 121.
        int secondPrice = (int) Math.round(secondBidPrice);
        int price = (int) Math.round(winnerBidPrice);
        if (bidding != null) {
            bidding.notifyRankWin(secondPrice);
            bidding.setBidECPM(price);
        }
        bidding = null;



    }
}
