// Stand-in for the Taku (TopOn) mediation SDK: a listener a bidding notice may carry for the bid result.
package com.anythink.core.api;

public interface ATIBiddingResultListener {
    void onBiddingResult(boolean win, double price);
}
