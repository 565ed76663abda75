// Stand-in for the Taku (TopOn) mediation SDK: the result notices a bidding network receives.
package com.anythink.core.api;

import java.util.Map;

public interface ATBiddingNotice {
    void notifyBidWin(double winnerPrice, double secondPrice, Map<String, Object> winInfo);

    void notifyBidLoss(String lossCode, double winnerPrice, Map<String, Object> lossInfo);

    void notifyBidDisplay(boolean isWinner, double displayPrice);

    ATAdConst.CURRENCY getNoticePriceCurrency();
}
