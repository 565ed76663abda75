// Stand-in for the ZJ ad SDK: the bidding result notice of a ZJ ad inside Taku; remembers the outcome on the ad.
package com.zj.zjsdk.taku;

import com.anythink.core.api.ATAdConst;
import com.anythink.core.api.ATBiddingNotice;
import java.util.Map;

public class ZJBiddingNotice implements ATBiddingNotice {
    private final Object ad;
    private String result = "pending";

    public ZJBiddingNotice(Object ad) { this.ad = ad; }

    public String getResult() { return result; }

    public Object getAd() { return ad; }

    @Override public void notifyBidWin(double winnerPrice, double secondPrice, Map<String, Object> winInfo) { result = "win"; }
    @Override public void notifyBidLoss(String lossCode, double winnerPrice, Map<String, Object> lossInfo) { result = "loss:" + lossCode; }
    @Override public void notifyBidDisplay(boolean isWinner, double displayPrice) { }
    @Override public ATAdConst.CURRENCY getNoticePriceCurrency() { return ATAdConst.CURRENCY.RMB_CENT; }
}
