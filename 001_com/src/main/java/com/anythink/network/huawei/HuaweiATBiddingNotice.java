/*
 * Sends win and loss bid results for a Huawei ad object back to Huawei. The constructor keeps the
 * ad, which may be a reward, native, interstitial or splash ad. Each notify method builds a map of
 * auction values, checks the ad against those four types in turn, and calls the matching send
 * method with the shared reportUrlListener. That listener logs the report outcome and forwards it
 * to bidResultListener, which only notifyBidLoss sets, taking it from the loss info map. The
 * static helpers rewrite notice URLs into macro form.
 */
package com.anythink.network.huawei;

import android.text.TextUtils;
import android.util.Log;

import com.anythink.core.api.ATAdConst;
import com.anythink.core.api.ATBiddingNotice;
import com.anythink.core.api.ATIBiddingResultListener;
import com.anythink.core.api.ATSDK;
import com.huawei.hms.ads.InterstitialAd;
import com.huawei.hms.ads.ReportUrlListener;
import com.huawei.hms.ads.nativead.NativeAd;
import com.huawei.hms.ads.reward.RewardAd;
import com.huawei.hms.ads.splash.SplashAd;

import java.util.HashMap;
import java.util.Map;

public class HuaweiATBiddingNotice implements ATBiddingNotice {

    /**
     * Keys of the maps sent to Huawei; the URL helpers also match these names as plain text inside
     * a URL.
     */
    public static final String KEY_SECOND_PRICE = "SECOND_PRICE";
    public static final String KEY_AUCTION_PRICE = "AUCTION_PRICE";
    public static final String KEY_AUCTION_LOSS = "AUCTION_LOSS";
    public static final String KEY_AUCTION_CURRENCY = "AUCTION_CURRENCY";
    public static final String KEY_AUCTION_CP_ID = "AUCTION_CP_ID";
    public static final String KEY_AUCTION_APP_PKG = "AUCTION_APP_PKG";
    public static final String KEY_AUCTION_APP_NAME = "AUCTION_APP_NAME";

    public Object adObject;

    /**
     * Null until notifyBidLoss finds a listener in its loss info; report callbacks are not
     * forwarded while it is null.
     */
    public ATIBiddingResultListener bidResultListener = null;

    public HuaweiATBiddingNotice(Object adObject) {
        this.adObject = adObject;
    }

    /**
     * One callback object serves every send call; it reads bidResultListener when the callback
     * fires, not when the send is made, and always passes an empty map.
     */
    public final ReportUrlListener reportUrlListener = new ReportUrlListener() {
        @Override
        public void reportSuccess() {
            if (adObject != null) {
                Log.i("HuaweiATBiddingNotice", "reportSuccess:" + adObject.getClass().getName());
            }
            if (bidResultListener != null) {
                bidResultListener.reportSuccess(new HashMap<String, Object>());
            }
        }

        @Override
        public void reportFailed(String reportUrl, int errorCode) {
            if (adObject != null) {
                Log.i("HuaweiATBiddingNotice", "reportFailed:" + adObject.getClass().getName() + ":" + reportUrl + ":" + errorCode);
            }
            if (bidResultListener != null) {
                bidResultListener.reportFailed(errorCode, reportUrl, new HashMap<String, Object>());
            }
        }
    };

    // Wraps a macro name as "${NAME}".
    public static String toMacro(String name) {
        return String.format("${%s}", name);
    }

    // Replaces the loss-notice macros in the url with their ${...} placeholders.
    public static String replaceLossUrl(String url) {
        // Example: a url containing AUCTION_PRICE gets ${AUCTION_PRICE}, while AUCTION_CP_ID
        // becomes the literal 100, the same CP ID value notifyBidLoss sends. A null or empty url
        // is returned as is.
        return !TextUtils.isEmpty(url)
                ? url.replace(KEY_AUCTION_LOSS, toMacro(KEY_AUCTION_LOSS)).replace(KEY_AUCTION_PRICE, toMacro(KEY_AUCTION_PRICE))
                .replace(KEY_AUCTION_CURRENCY, toMacro(KEY_AUCTION_CURRENCY)).replace(KEY_AUCTION_CP_ID, "100") : url;
    }

    // Replaces the win-notice macros in the url with their ${...} placeholders.
    public static String replaceWinUrl(String url) {
        // Only the second price and currency, the two keys notifyBidWin sends, are rewritten.
        return !TextUtils.isEmpty(url)
                ? url.replace(KEY_SECOND_PRICE, toMacro(KEY_SECOND_PRICE)).replace(KEY_AUCTION_CURRENCY, toMacro(KEY_AUCTION_CURRENCY)) : url;
    }


    @Override
    public ATAdConst.CURRENCY getNoticePriceCurrency() {
        // RMB here pairs with the "CNY" currency string placed in every win and loss map.
        return ATAdConst.CURRENCY.RMB;
    }

    @Override
    public void notifyBidLoss(String lossCode, double winnerPrice, Map<String, Object> lossInfo) {
        // Prices are rounded to whole units before sending: 12.5 becomes 13 and 12.49 becomes 12.
        int winBidPrice = (int) Math.round(winnerPrice);

        Map<String, Object> result = new HashMap<>();
        // Loss codes from the caller are mapped to the values sent to Huawei. Any code not listed
        // is sent as 105. A null lossCode throws NullPointerException at the switch.
        int lossReason = 105;
        switch (lossCode) {
            case "2":
                lossReason = 4005;
                break;
            case "104":
                lossReason = 103;
                break;
            case "102":
            case "103":
                lossReason = 102;
                break;
        }
        result.put(KEY_AUCTION_LOSS, lossReason);
        result.put(KEY_AUCTION_PRICE, winBidPrice);
        result.put(KEY_AUCTION_CURRENCY, "CNY");
        // App package and name go out empty, and the CP ID is fixed at 100.
        result.put(KEY_AUCTION_APP_PKG, "");
        result.put(KEY_AUCTION_APP_NAME, "");
        result.put(KEY_AUCTION_CP_ID, 100);


        // lossInfo must be non-null. A listener found here is told to wait and is kept, so
        // reportUrlListener can hand it the report result.
        Object listener = lossInfo.get("adn_bid_listener_object");
        if (listener instanceof ATIBiddingResultListener) {
            bidResultListener = ((ATIBiddingResultListener) listener);
            bidResultListener.setNeedWait(true);
        }
        if (ATSDK.isNetworkLogDebug()) {
            Log.i("HuaweiATBiddingNotice", "notifyBidLoss : win price: " +
                    winBidPrice + ":lossMap:" + result);
        }

        // Each block checks one ad type; the first match logs the original price in debug mode,
        // sends, and returns. Anything thrown, including from getBiddingInfo during logging, is
        // swallowed, and the send in that block is then skipped. An ad of none of the four types
        // gets no notice.
        try {
            if (adObject instanceof RewardAd) {
                if (ATSDK.isNetworkLogDebug()) {
                    Log.i("HuaweiATBiddingNotice", "Origin price:" + ((RewardAd) adObject).getBiddingInfo().getPrice());
                }
                ((RewardAd) adObject).sendBiddingFailed(result, reportUrlListener);
                return;
            }
        } catch (Throwable e) {
        }

        try {
            if (adObject instanceof NativeAd) {
                if (ATSDK.isNetworkLogDebug()) {
                    Log.i("HuaweiATBiddingNotice", "Origin price:" + ((NativeAd) adObject).getBiddingInfo().getPrice());
                }
                ((NativeAd) adObject).sendBiddingFailed(result, reportUrlListener);
                return;
            }
        } catch (Throwable e) {
        }

        try {
            if (adObject instanceof InterstitialAd) {
                if (ATSDK.isNetworkLogDebug()) {
                    Log.i("HuaweiATBiddingNotice", "Origin price:" + ((InterstitialAd) adObject).getBiddingInfo().getPrice());
                }
                ((InterstitialAd) adObject).sendBiddingFailed(result, reportUrlListener);
                return;
            }
        } catch (Throwable e) {
        }

        try {
            if (adObject instanceof SplashAd) {
                if (ATSDK.isNetworkLogDebug()) {
                    Log.i("HuaweiATBiddingNotice", "Origin price:" + ((SplashAd) adObject).getBiddingInfo().getPrice());
                }
                ((SplashAd) adObject).sendBiddingFailed(result, reportUrlListener);
                return;
            }
        } catch (Throwable e) {
        }


    }

    @Override
    public void notifyBidWin(double winnerPrice, double secondPrice, Map<String, Object> winInfo) {
        // winnerPrice is rounded only for the debug log; the win map carries just the rounded
        // second price and the currency.
        int winBidPrice = (int) Math.round(winnerPrice);
        int runnerPrice = (int) Math.round(secondPrice);
        Map<String, Object> result = new HashMap<>();


        result.put(KEY_SECOND_PRICE, runnerPrice);
        result.put(KEY_AUCTION_CURRENCY, "CNY");


        if (ATSDK.isNetworkLogDebug()) {
            Log.i("HuaweiATBiddingNotice", "notifyBidWin : win price: " +
                    winBidPrice + ", second price:" + runnerPrice + ":winMap:" + result);
        }


        // Same type dispatch as notifyBidLoss. bidResultListener is not set here, so report
        // callbacks reach a listener only if a loss notice set one earlier on this instance.
        try {
            if (adObject instanceof RewardAd) {
                if (ATSDK.isNetworkLogDebug()) {
                    Log.i("HuaweiATBiddingNotice", "Origin price:" + ((RewardAd) adObject).getBiddingInfo().getPrice());
                }
                ((RewardAd) adObject).sendBiddingSuccess(result, reportUrlListener);
                return;
            }
        } catch (Throwable e) {
        }

        try {
            if (adObject instanceof NativeAd) {
                if (ATSDK.isNetworkLogDebug()) {
                    Log.i("HuaweiATBiddingNotice", "Origin price:" + ((NativeAd) adObject).getBiddingInfo().getPrice());
                }
                ((NativeAd) adObject).sendBiddingSuccess(result, reportUrlListener);
                return;
            }
        } catch (Throwable e) {
        }

        try {
            if (adObject instanceof InterstitialAd) {
                if (ATSDK.isNetworkLogDebug()) {
                    Log.i("HuaweiATBiddingNotice", "Origin price:" + ((InterstitialAd) adObject).getBiddingInfo().getPrice());
                }
                ((InterstitialAd) adObject).sendBiddingSuccess(result, reportUrlListener);
                return;
            }
        } catch (Throwable e) {
        }

        try {
            if (adObject instanceof SplashAd) {
                if (ATSDK.isNetworkLogDebug()) {
                    Log.i("HuaweiATBiddingNotice", "Origin price:" + ((SplashAd) adObject).getBiddingInfo().getPrice());
                }
                ((SplashAd) adObject).sendBiddingSuccess(result, reportUrlListener);
                return;
            }
        } catch (Throwable e) {
        }


    }

    /**
     * Display notices are not forwarded to Huawei.
     */
    @Override
    public void notifyBidDisplay(boolean isWinner, double displayPrice) {

    }

}
