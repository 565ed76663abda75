// Stand-in for the Taku (TopOn) mediation SDK: where an adapter reports its bid.
package com.anythink.core.api;

public interface ATBiddingListener {
    void onC2SBiddingResultWithCache(ATBiddingResult result, BaseAd ad);
}
