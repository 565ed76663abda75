// Stand-in for the Taku (TopOn) mediation SDK: a network's bid (price in the given currency) or its failure.
package com.anythink.core.api;

public class ATBiddingResult {
    public final boolean isSuccess;
    public final double price;
    public final String token;
    public final ATBiddingNotice biddingNotice;
    public final ATAdConst.CURRENCY currency;
    public final String errorMsg;

    private ATBiddingResult(boolean ok, double price, String token, ATBiddingNotice notice, ATAdConst.CURRENCY currency, String error) {
        this.isSuccess = ok;
        this.price = price;
        this.token = token;
        this.biddingNotice = notice;
        this.currency = currency;
        this.errorMsg = error;
    }

    public static ATBiddingResult success(double price, String token, ATBiddingNotice notice, ATAdConst.CURRENCY currency) {
        return new ATBiddingResult(true, price, token, notice, currency, null);
    }

    public static ATBiddingResult success(double price, String token, ATBiddingNotice notice) {
        return success(price, token, notice, ATAdConst.CURRENCY.USD);
    }

    public static ATBiddingResult fail(String errorMsg) {
        return new ATBiddingResult(false, 0, null, null, null, errorMsg);
    }
}
