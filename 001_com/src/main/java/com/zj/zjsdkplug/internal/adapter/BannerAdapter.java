/*
 * Loads one banner ad from the cn.jl ad SDK and wraps it so it can be shown and take part in
 * bidding. loadAd builds an AdCode from the request's slot id and passes this adapter as the
 * listener. onBannerAdLoad wraps the delivered banner in a BannerAd, adds it to adList and reports
 * success. onError reports failure and clears the callback, after which later calls do nothing.
 * getEcpm and setBidEcpm work only on the first entry of adList. BannerAd either adds the banner's
 * view to a container or hands the view to onAdReady, and it forwards the SDK's show, click and
 * close events.
 */
package com.zj.zjsdkplug.internal.adapter;

import android.app.Activity;
import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.ViewGroup;

import cn.jl.ad.sdk.jlapi.AdSdk;
import cn.jl.ad.sdk.jlapi.JlAdNative;
import cn.jl.ad.sdk.jlapi.JlBanner;
import cn.jl.ad.sdk.model.AdCode;

import com.zj.zjsdk.api.v2.express.ZJNativeExpressAd;
import com.zj.zjsdkplug.internal.request.AdRequest;
import com.zj.zjsdkplug.internal.log.Logger;
import com.zj.zjsdkplug.internal.bidding.BidReasonMapper;
import com.zj.zjsdkplug.internal.activity.ActivityTracker;
import com.zj.zjsdkplug.internal.report.AdReporter;
import com.zj.zjsdkplug.internal.core.callback.AdLoadCallback;
import com.zj.zjsdkplug.internal.loader.AdLoader;
import com.zj.zjsdkplug.internal.auction.BidResult;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class BannerAdapter extends
        BaseExpressAdapter implements AdLoader<List<ZJNativeExpressAd>>, JlAdNative.BannerAdLoadListener {

    public static final String TAG = "--514";

    public BannerAdapter(AdLoadCallback<List<ZJNativeExpressAd>> callback, String slotId,
                  AdRequest request, boolean biddingEnabled) {
        super(callback, slotId, request, biddingEnabled);
    }

    /********************************
     * BaseExpressAdapter
     ********************************/

    @Override
    public void setBidEcpm(boolean isBidSuccess, BidResult bidResult, int failReason) {
        // When isValid fails, nothing is reported and the call returns at once.
        if (!isValid()) {
            return;
        }
        try {
            Map<String, Object> map = new HashMap<>();
            // A win sends a map that holds only lossPrice. A loss replaces that map with the one
            // BidReasonMapper builds from failReason and bidResult.
            if (isBidSuccess) {
                map.put("lossPrice", bidResult.lossPrice);
            } else {
                map = BidReasonMapper.toReasonMap(failReason, bidResult);
            }
            // Only the first wrapped ad receives the result, because onBannerAdLoad adds one
            // BannerAd per banner. Any exception, such as a failed cast, is logged and swallowed.
            BannerAd.reportBidding(((BannerAd) adList.get(0)), isBidSuccess, map);
        } catch (Throwable e) {
            Logger.warn(TAG, "setBidEcpm error", e);
        }
    }

    @Override
    public int getEcpm() {
        if (isValid()) {
            try {
                // Reads the live value from the first ad on every call. It returns 0 when isValid
                // fails, when the lookup throws, or when the SDK itself reports 0.
                return BannerAd.getEcpm((BannerAd) adList.get(0));
            } catch (Throwable e) {
                Logger.error(TAG, "getEcpm error", e);
            }
        }
        return 0;
    }

    /********************************
     * BaseAdapter
     ********************************/

    @Override
    public List<ZJNativeExpressAd> createAdList() {
        return new ArrayList<>();
    }

    /********************************
     * AdLoader
     ********************************/

    @Override
    public void loadAd() {
        // A null callback, such as the one left after a failed load, stops the request before any
        // SDK call is made.
        if (callback == null) {
            return;
        }
        final Context context = ActivityTracker.getInstance().getContext();
        // With no context from ActivityTracker the SDK cannot be asked for an ad, so the failure
        // is reported with code 992012.
        if (context == null) {
            callback.onAdLoadFailed(this,
                    992012, "Activity为空或Finished");
            return;
        }
        try {
            // The slot id is the only parameter sent. This adapter receives both onBannerAdLoad
            // and onError.
            AdCode adCode = new AdCode.Builder().setCodeId(adRequest.slotId).build();
            AdSdk.getAdManager().createAdNative(context).loadBannerAd(adCode, this);
        } catch (Throwable e) {
            // Anything thrown while building or sending the request becomes a 992002 failure whose
            // message ends with the exception's simple class name.
            Logger.error(TAG, "loadBannerAd error", e);
            callback.onAdLoadFailed(this,
                    992002, "--514_" + e.getClass().getSimpleName());
        }
    }

    /********************************
     * Banner Ad Listener
     ********************************/

    @Override
    public void onBannerAdLoad(JlBanner banner) {
        if (callback == null) {
            return;
        }
        // A null banner, or an exception while wrapping it, falls through to the 992008 failure
        // below. Success returns early and keeps the callback.
        if (banner != null) {
            try {
                adList.add(new BannerAd(this, banner));
                callback.onAdLoaded(this);
                return;
            } catch (Throwable e) {
                // ignored
            }
        }
        callback.onAdLoadFailed(this, 992008, "渠道返回为空");
        // Clearing the callback turns later listener calls and loadAd into no-ops for this
        // adapter.
        callback = null;
    }

    @Override
    public void onError(int code, String message) {
        if (callback != null) {
            callback.onAdLoadFailed(this, code, message);
            // The SDK's code and message go to the callback unchanged and are also sent to
            // AdReporter.
            AdReporter.report(adRequest, 4, code, message);
        }
        callback = null;
    }

    /********************************
     * ExpressAd
     ********************************/

    public static class BannerAd extends BaseExpressAdapter.BaseExpressAd
            implements JlBanner.AdInteractionListener {

        public JlBanner banner;

        public BannerAd(BannerAdapter adapter, JlBanner banner) {
            super(adapter);
            this.banner = banner;
            // With bidding enabled, the eCPM is cached once here through setEcpm. getEcpm still
            // asks the banner again on each call.
            if (adapter.adRequest.biddingConfig.isBiddingEnabled()) {
                setEcpm(queryEcpm());
            }
        }

        private int queryEcpm() {
            int ecpm = 0;
            if (banner != null) {
                try {
                    // Any SDK exception leaves ecpm at 0.
                    ecpm = banner.getEcpm();
                } catch (Throwable e) {
                    //don't care
                }
            }
            return ecpm;
        }

        static int getEcpm(final BannerAd ad) {
            return ad.queryEcpm();
        }

        static void reportBidding(final BannerAd ad, final boolean win, final Map<String, Object> result) {
            ad.sendBiddingResult(win, result);
        }

        public final boolean isExpired() {
            // A destroyed ad counts as expired, because destroy sets banner to null.
            return banner == null || !banner.isValid();
        }

        @Override
        public void destroy() {
            if (banner != null) {
                try {
                    banner.destroy();
                } catch (Throwable e) {
                    //don't care
                }
                // Setting banner to null makes a repeated destroy a no-op and turns later show
                // attempts into 993003 errors.
                banner = null;
            }
        }

        @Override
        public void showIn(@NonNull Activity activity, @NonNull ViewGroup container, @Nullable ViewGroup.LayoutParams params) {
            if (isExpired()) {
                onAdShowError(993003, "广告过期，请重新请求");
            } else {
                try {
                    // The interaction listener is attached before the view is added, so show and
                    // click events reach this ad.
                    banner.setAdInteractionListener(this);
                    container.addView(banner.getAdView(), params);
                } catch (Throwable e) {
                    Logger.error(e);
                    onAdShowError(993006, e.getClass().getSimpleName());
                    // After a 993006 show error the ad is destroyed, so a retry reports 993003.
                    destroy();
                }
            }
        }

        @Override
        public void show(@NonNull Activity activity) {
            if (isExpired()) {
                onAdShowError(993003, "广告过期，请重新请求");
            } else {
                try {
                    banner.setAdInteractionListener(this);
                    // Without a container, the view is handed to onAdReady rather than attached
                    // here.
                    onAdReady(banner.getAdView());
                } catch (Throwable e) {
                    Logger.error(e);
                    onAdShowError(993006, e.getClass().getSimpleName());
                    destroy();
                }
            }
        }

        /********************************
         * AdInteractionListener
         ********************************/

        @Override
        public void onAdClicked() {
            onAdClick();
        }

        @Override
        public void onAdClose() {
            super.onAdClose();
        }

        @Override
        public void onAdShow() {
            super.onAdShow();
        }

        public final void sendBiddingResult(final boolean win, final Map<String, Object> result) {
            if (banner != null) {
                try {
                    if (win) {
                        // A win passes the map to reportBiddingSuccess and a loss passes it to
                        // reportBiddingFail. Nothing is sent once the banner has been destroyed.
                        banner.reportBiddingSuccess(result);
                    } else {
                        banner.reportBiddingFail(result);
                    }
                } catch (Throwable e) {
                    //don't care
                }
            }
        }
    }
}
