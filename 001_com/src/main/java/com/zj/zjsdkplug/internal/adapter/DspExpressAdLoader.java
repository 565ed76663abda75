/*
 * Loads native express ads from the Dsp SDK for one position, wraps each returned ad so it can be
 * shown through the shared express-ad base, and later passes the auction outcome back to every
 * wrapped ad. loadAd builds the request from the position config and registers this loader as the
 * SDK listener, so results arrive in onNativeExpressAdLoad or onLoadError, which forward them to
 * the load callback. After a successful load, getMaxEcpm reads the bid price and applyBidResult
 * reports a win or a loss; both walk adList, which onNativeExpressAdLoad fills. Each wrapper keeps
 * its SDK ad until destroy clears it, after which show reports an expired ad and bid calls do
 * nothing.
 */
package com.zj.zjsdkplug.internal.adapter;

import android.app.Activity;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.View;
import android.view.ViewGroup;

import com.ipd.dsp.Dsp;
import com.ipd.dsp.ad.DspNativeExpressAd;
import com.ipd.dsp.api.BidFailedReason;
import com.ipd.dsp.api.DspLoadManager;
import com.ipd.dsp.request.DspNativeExpressAdRequest;
import com.zj.zjsdk.api.v2.express.ZJNativeExpressAd;
import com.zj.zjsdkplug.internal.request.AdRequest;
import com.zj.zjsdkplug.internal.util.Logger;
import com.zj.zjsdkplug.internal.util.StringUtil;
import com.zj.zjsdkplug.internal.bidding.BidReasonMapper;
import com.zj.zjsdkplug.internal.app.ActivityTracker;
import com.zj.zjsdkplug.internal.report.AdReporter;
import com.zj.zjsdkplug.internal.callback.load.AdLoadCallback;
import com.zj.zjsdkplug.internal.loader.AdLoader;
import com.zj.zjsdkplug.internal.bid.BidResult;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

/**
 * Dsp 原生模板广告的加载与竞价结果回传
 */
public class DspExpressAdLoader extends BaseExpressAdapter implements AdLoader<List<ZJNativeExpressAd>>,
        DspLoadManager.NativeExpressAdListener {
    public static final String LOG_TAG = "--505";

    /**
     * Read by each wrapper's constructor to set the ad's sound state before the ad is shown.
     */
    public final boolean volumeOn;

    /**
     * Already clamped to 1..5 by the constructor, so a requested 0 becomes 1 and 8 becomes 5; sent
     * as the ad count of the request.
     */
    public final int adCount;

    public DspExpressAdLoader(AdLoadCallback<List<ZJNativeExpressAd>> callback, String positionId,
                              AdRequest request, int adCount, boolean volumeOn,
                              boolean expressViewAcceptedSize) {
        super(callback, positionId, request, expressViewAcceptedSize);
        // 请求数量限制在 1~5 之间
        this.adCount = Math.min(5, Math.max(1, adCount));
        this.volumeOn = volumeOn;
    }

    @Override
    public List<ZJNativeExpressAd> getAdList() {
        return new ArrayList<>();
    }

    @Override
    public void loadAd() {
        // Without a callback no result can be delivered, so loading is skipped entirely.
        if (null == callback) {
            return;
        }
        // The checks run in order: a missing context gives 992012, a missing SDK load manager
        // gives 992006, and only then is a request built.
        if (null == ActivityTracker.getInstance().getContext()) {
            callback.onAdLoadFailed(this, 992012, "Context为空");
            return;
        }
        DspLoadManager loadManager = Dsp.getLoadManager();
        if (null == loadManager) {
            callback.onAdLoadFailed(this, 992006, "渠道返回为空");
            return;
        }
        try {
            DspNativeExpressAdRequest request = new DspNativeExpressAdRequest(this.adRequest.positionId);
            // The app id is set only when the config holds a non-empty value, so an absent key
            // leaves the request without one.
            String appId = this.adRequest.config.getString("app_id");
            if (StringUtil.isNotEmpty(appId)) {
                request.setAppId(appId);
            }
            request.setAdNum(adCount);
            // A missing download_confirm key defaults to 1, which turns confirmation on; any other
            // configured value turns it off.
            request.isDownloadConfirm(this.adRequest.config.getInt("download_confirm", 1) == 1);
            loadManager.loadNativeExpressAd(request, this);
        } catch (Throwable t) {
            Logger.error(LOG_TAG, "loadNativeExpressAd error", t);
            callback.onAdLoadFailed(this, 992002, LOG_TAG
                    + '_' + t.getClass().getSimpleName());
        }
    }

    @Override
    public void onLoadError(int code, String message) {
        if (null == callback) {
            return;
        }
        callback.onAdLoadFailed(this, code, message);

        // The channel error is forwarded first and then also reported with type 4 and the same
        // code and message.
        AdReporter.report(adRequest, 4, code, message);
    }

    @Override
    public void onNativeExpressAdLoad(@NonNull List<DspNativeExpressAd> dspAdList) {
        if (null == callback) {
            return;
        }
        if (!dspAdList.isEmpty()) {
            // Each ad is wrapped on its own, so a wrapper whose constructor throws is logged and
            // skipped while the rest still load.
            for (DspNativeExpressAd ad : dspAdList) {
                try {
                    adList.add(new DspExpressAdWrapper(this, ad));
                } catch (Throwable t) {
                    Logger.error(LOG_TAG, "unknown error", t);
                }
            }
        }
        // Reached with an empty list both when the SDK returned no ads and when every wrapping
        // failed; either case ends as 992008.
        if (null == adList || adList.isEmpty()) {
            callback.onAdLoadFailed(this, 992008, "渠道返回为空");
            return;
        }
        callback.onAdLoaded(this);
    }

    /**
     * Returns the highest ecpm among wrapped ads, or 0 when the loader is not valid; entries that
     * are not Dsp wrappers count as 0, so ecpms 120 and 300 give 300.
     */
    @Override
    public int getMaxEcpm() {
        int maxEcpm = 0;
        if (!isValid()) {
            return maxEcpm;
        }
        for (ZJNativeExpressAd au : adList) {
            int ecpm = 0;
            if (au instanceof DspExpressAdWrapper) {
                ecpm = ((DspExpressAdWrapper) au).getEcpm();
            }
            if (ecpm > maxEcpm) {
                maxEcpm = ecpm;
            }
        }
        return maxEcpm;
    }

    @Override
    public void applyBidResult(boolean bidWin, BidResult bidResult, int ecpm) {
        if (null == adList || adList.isEmpty()) {
            // 无数据，不再处理
            return;
        }
        try {
            // A win sends the winner and bidding prices to every wrapper; a loss sends the losing
            // ecpm and the callback's error message so each wrapper can build a failure reason.
            if (bidWin) {
                for (ZJNativeExpressAd au : adList) {
                    if (au instanceof DspExpressAdWrapper) {
                        ((DspExpressAdWrapper) au).applyBid(bidResult);
                    }
                }
            } else {
                for (ZJNativeExpressAd au : adList) {
                    if (au instanceof DspExpressAdWrapper) {
                        ((DspExpressAdWrapper) au).reportBidFailure(bidResult, ecpm, callback.getErrorMessage());
                    }
                }
            }
        } catch (Throwable t) {
            // A throw from any wrapper stops the loop, so wrappers later in the list get no bid
            // result.
            Logger.warn(LOG_TAG, "setBidEcpm error", t);
        }
    }

    public static final class DspExpressAdWrapper extends BaseExpressAdapter.BaseExpressAd
            implements DspNativeExpressAd.InteractionListener {

        /**
         * Set to null by destroy, which is how show and the bid methods detect an expired ad.
         */
        public DspNativeExpressAd banner;

        public DspExpressAdWrapper(DspExpressAdLoader loader, DspNativeExpressAd ad) {
            super(loader);
            banner = ad;
            try {
                // A failure to set the sound state is ignored so the ad can still be wrapped.
                ad.setVolumeOn(loader.volumeOn);
            } catch (Throwable ignored) {
            }
            // The price is copied into the base ad only when the position config is enabled.
            if (loader.adRequest.config.isEnabled()) {
                setEcpm(getEcpm());
            }
        }

        @Override
        public void destroy() {
            super.destroy();
            this.banner = null;
        }

        @Override
        public void show(@NonNull final Activity activity) {
            if (null == this.banner) {
                onAdShowError(993003, "广告过期，请重新请求");
                return;
            }
            // The listener is attached before the view is fetched so show, click, close and
            // render-failure events reach the base callbacks.
            this.banner.setInteractionListener(this);
            setAdView(this.banner.getNativeExpressView(activity));
        }

        @Override
        public void showInContainer(@NonNull final Activity activity, @NonNull final ViewGroup container,
                                    @Nullable ViewGroup.LayoutParams containerLayoutParams) {
            if (null == this.banner) {
                onAdShowError(993003, "广告过期，请重新请求");
                return;
            }
            this.banner.setInteractionListener(this);
            View view = this.banner.getNativeExpressView(activity);
            if (null != view) {
                // A view already in this container is left as is; a view in another parent is
                // detached first, and if detaching throws the method returns without adding it or
                // reporting an error.
                if (view.getParent() == null || view.getParent() != container) {
                    if (view.getParent() != null) {
                        try {
                            ((ViewGroup) view.getParent()).removeView(view);
                        } catch (Throwable ignored) {
                            // 容错
                            return;
                        }
                    }
                    // With no caller params the view fills the container width and wraps its
                    // content height.
                    if (containerLayoutParams == null) {
                        containerLayoutParams = new ViewGroup.LayoutParams(
                                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                    }
                    container.addView(view, containerLayoutParams);
                }
            } else {
                onAdShowError(993006,
                        "getNativeExpressView return null");
            }
        }

        @Override
        public void onNativeExpressAdShow() {
            super.onAdShow();
        }

        @Override
        public void onNativeExpressAdClick() {
            super.onAdClick();
        }

        @Override
        public void onNativeExpressAdClose() {
            super.onAdClose();
        }

        @Override
        public void onNativeExpressAdRenderFail(int code, String msg) {
            super.onAdShowError(code, msg);
        }

        private void applyBid(BidResult bidResult) {
            if (null == this.banner) {
                return;
            }
            try {
                // Any throwable from the two-price call, including a linkage error, falls back to
                // a reflective biddingSuccess(int) that passes only the bidding price; if that
                // method is absent too, nothing is reported.
                this.banner.onBiddingSuccess(bidResult.winnerEcpm, bidResult.biddingEcpm);
            } catch (Throwable ignored) {
                try {
                    Method method = this.banner.getClass().getMethod("biddingSuccess", int.class);
                    method.invoke(this.banner, bidResult.biddingEcpm);
                } catch (Throwable ignored2) {
                    // 三方不支持
                }
            }
        }

        private void reportBidFailure(BidResult bidResult, int ecpm, String message) {
            if (null == this.banner) {
                return;
            }
            try {
                // The reason is built from the bid result, the losing ecpm and the error message;
                // if this path throws, a reflective biddingFail(int, int) gets the winner price
                // and 2 when ecpm is 1, otherwise 3.
                BidFailedReason reason = BidReasonMapper.toBidFailedReason(bidResult, ecpm, message);
                this.banner.onBiddingFailed(reason);
            } catch (Throwable ignored) {
                try {
                    Method method = this.banner.getClass().getMethod("biddingFail", int.class, int.class);
                    method.invoke(this.banner,
                            bidResult.winnerEcpm, ecpm == 1 ? 2 : 3);
                } catch (Throwable ignored2) {
                    // 三方不支持
                }
            }
        }

        /**
         * Returns 0 once destroy has cleared the ad, so a destroyed wrapper never raises the
         * loader's maximum.
         */
        private int getEcpm() {
            if (null != this.banner) {
                return this.banner.getEcpm();
            } else {
                return 0;
            }
        }

    }

}
