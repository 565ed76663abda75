/*
 * Loads a single Ks SDK banner ad for one numeric position, wraps it for display through the
 * shared express-ad base, and reports auction results and exposure failures back to the SDK.
 * loadAd registers this loader as the banner listener, so the result arrives in onBannerAdLoad or
 * onError and is forwarded to the load callback. On a lost auction applyBidResult stores an
 * exposure-failure code and reason in each wrapper and reports it; reportClickFailures and
 * reportShowFailures then resend that stored reason with the click or show flag set, so they act
 * only after a loss has been applied. A wrapper whose banner was cleared reports an expired ad on
 * show and skips all reporting.
 */
package com.zj.zjsdkplug.internal.adapter;

import android.app.Activity;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.Pair;
import android.view.View;
import android.view.ViewGroup;

import com.kwad.sdk.api.KsAdSDK;
import com.kwad.sdk.api.KsAdVideoPlayConfig;
import com.kwad.sdk.api.KsBannerAd;
import com.kwad.sdk.api.KsLoadManager;
import com.kwad.sdk.api.KsScene;
import com.kwad.sdk.api.model.AdExposureFailedReason;
import com.zj.zjsdk.api.v2.express.ZJNativeExpressAd;
import com.zj.zjsdkplug.internal.request.AdRequest;
import com.zj.zjsdkplug.internal.util.Logger;
import com.zj.zjsdkplug.internal.bidding.BidReasonMapper;
import com.zj.zjsdkplug.internal.report.AdReporter;
import com.zj.zjsdkplug.internal.callback.load.AdLoadCallback;
import com.zj.zjsdkplug.internal.loader.AdLoader;
import com.zj.zjsdkplug.internal.loader.ExposureAware;
import com.zj.zjsdkplug.internal.bid.BidResult;

import java.util.ArrayList;
import java.util.List;

/**
 * 快手 Banner 广告的加载、竞价回传与曝光失败上报
 */
public class KsBannerAdLoader extends BaseExpressAdapter implements AdLoader<List<ZJNativeExpressAd>>,
        KsLoadManager.BannerAdListener, ExposureAware {
    public static final String LOG_TAG = "--401";

    /**
     * Copied into each wrapper and used as the sound setting when a video banner builds its play
     * config.
     */
    public final boolean volumeOn;

    public KsBannerAdLoader(AdLoadCallback<List<ZJNativeExpressAd>> callback, String positionId,
                            AdRequest request, boolean volumeOn, boolean expressViewAcceptedSize) {
        super(callback, positionId, request, expressViewAcceptedSize);
        this.volumeOn = volumeOn;
    }

    @Override
    public List<ZJNativeExpressAd> getAdList() {
        return new ArrayList<>();
    }

    @Override
    public void loadAd() {
        if (null == callback) {
            return;
        }
        KsLoadManager loadManager = KsAdSDK.getLoadManager();
        if (null == loadManager) {
            callback.onAdLoadFailed(this, 992006, "渠道初始化未完成");
            return;
        }
        long posId;
        try {
            // The position id must parse as a long; a value such as "abc" fails with 992007 before
            // any request is made.
            posId = Long.parseLong(adRequest.positionId);
        } catch (NumberFormatException ne) {
            callback.onAdLoadFailed(this, 992007, "渠道配置错误");
            return;
        }
        // Any throw while building the scene or starting the load maps to 992002 with a message
        // such as "--401_IllegalStateException".
        try {
            KsScene scene = new KsScene.Builder(posId)
                    .build();
            loadManager.loadBannerAd(scene, this);
        } catch (Throwable t) {
            Logger.error(LOG_TAG, "loadBannerAd error", t);
            callback.onAdLoadFailed(this, 992002, LOG_TAG
                    + '_' + t.getClass().getSimpleName());
        }
    }

    @Override
    public void onBannerAdLoad(@Nullable KsBannerAd banner) {
        if (null == callback) {
            return;
        }
        // A null banner and a wrapper constructor that throws both end as 992008, so onAdLoaded is
        // reached only after the wrapper is added to adList.
        if (null == banner) {
            callback.onAdLoadFailed(this, 992008, "渠道返回为空");
            return;
        }
        try {
            adList.add(new KsBannerAdWrapper(this, banner));
            callback.onAdLoaded(this);
        } catch (Throwable t) {
            Logger.error(LOG_TAG, t);
            callback.onAdLoadFailed(this, 992008, "渠道返回为空");
        }
    }

    @Override
    public void onError(int code, String msg) {
        if (null == callback) {
            return;
        }
        callback.onAdLoadFailed(this, code, msg);

        // Forwarded to the callback first, then reported with type 4 and the same code and
        // message.
        AdReporter.report(adRequest, 4, code, msg);
    }

    /**
     * Highest ecpm among wrapped banners, or 0 when the loader is not valid or holds no Ks
     * wrappers; one banner priced 250 gives 250.
     */
    @Override
    public int getMaxEcpm() {
        int maxEcpm = 0;
        if (!isValid()) {
            return maxEcpm;
        }
        for (ZJNativeExpressAd au : adList) {
            int ecpm = 0;
            if (au instanceof KsBannerAdWrapper) {
                ecpm = ((KsBannerAdWrapper) au).getEcpm();
            }
            if (ecpm > maxEcpm) {
                maxEcpm = ecpm;
            }
        }
        return maxEcpm;
    }

    @Override
    public void reportClickFailures() {
        if (null == adList || adList.isEmpty()) {
            // 无数据，不再处理
            return;
        }
        // Each wrapper reports only if a lost auction has already stored a reason; a click report
        // drops that reason, so repeated calls send nothing more.
        for (ZJNativeExpressAd au : adList) {
            if (au instanceof KsBannerAdWrapper) {
                ((KsBannerAdWrapper) au).clickFailureOf();
            }
        }
    }

    @Override
    public void reportShowFailures() {
        if (null == adList || adList.isEmpty()) {
            // 无数据，不再处理
            return;
        }
        // Show reports keep the stored reason, so calling this twice reports twice, and a later
        // click report sends the same object with both flags set.
        for (ZJNativeExpressAd au : adList) {
            if (au instanceof KsBannerAdWrapper) {
                ((KsBannerAdWrapper) au).showFailureOf();
            }
        }
    }

    @Override
    public void applyBidResult(boolean bidWin, BidResult bidResult, int ecpm) {
        if (null == adList || adList.isEmpty()) {
            // 无数据，不再处理
            return;
        }
        try {
            // A win passes the winner and bidding prices to each banner; a loss builds one code
            // and reason pair from the losing ecpm and bid result and hands that same pair to
            // every wrapper.
            if (bidWin) {
                for (ZJNativeExpressAd au : adList) {
                    if (au instanceof KsBannerAdWrapper) {
                        ((KsBannerAdWrapper) au).applyBid(bidResult);
                    }
                }
            } else {
                Pair<Integer, AdExposureFailedReason> pair = BidReasonMapper.toExposureFailed(ecpm, bidResult);
                for (ZJNativeExpressAd au : adList) {
                    if (au instanceof KsBannerAdWrapper) {
                        ((KsBannerAdWrapper) au).reportExposureFailure(pair);
                    }
                }
            }
        } catch (Throwable t) {
            // A throw from any wrapper, including the SDK report call, stops the loop and is only
            // logged.
            Logger.warn(LOG_TAG, "setBidEcpm error", t);
        }
    }

    public static final class KsBannerAdWrapper extends BaseExpressAdapter.BaseExpressAd
            implements KsBannerAd.BannerAdInteractionListener {

        /**
         * Copied from the loader and read by createVideoConfig.
         */
        public final boolean volumeOn;

        /**
         * Cleared by clearBanner after a failed show; every show and report method checks it
         * first.
         */
        public KsBannerAd banner;

        /**
         * Written together with exposureFailedReason by reportExposureFailure and reused by the
         * later click and show failure reports.
         */
        public int exposureFailedCode;

        public AdExposureFailedReason exposureFailedReason;

        public KsBannerAdWrapper(KsBannerAdLoader loader, KsBannerAd ad) {
            super(loader);
            this.volumeOn = loader.volumeOn;
            banner = ad;
            if (loader.adRequest.config.isEnabled()) {
                setEcpm(getEcpm());
            }
        }

        /**
         * Dropping both fields makes later shows report 993003 and turns all exposure reports into
         * no-ops.
         */
        private void clearBanner() {
            this.banner = null;
            this.exposureFailedReason = null;
        }

        @Override
        public void show(@NonNull final Activity activity) {
            if (null == this.banner) {
                onAdShowError(993003, "广告过期，请重新请求");
                return;
            }
            try {
                // The wrapper is passed as the interaction listener, so show, click, close and
                // show-error events come back through the overrides below; createVideoConfig is
                // safe to call here only because banner was checked above.
                setAdView(this.banner.getView(activity, this, createVideoConfig()));
            } catch (Throwable t) {
                // A throw while building the view reports 993006 with the exception name and
                // clears the banner, so this wrapper cannot be shown again.
                Logger.error(t);
                super.onAdShowError(993006, t.getClass().getSimpleName());
                clearBanner();
            }
        }

        @Override
        public void showInContainer(@NonNull final Activity activity, @NonNull final ViewGroup container,
                                    @Nullable ViewGroup.LayoutParams containerLayoutParams) {
            if (null == this.banner) {
                onAdShowError(993003, "广告过期，请重新请求");
                return;
            }
            try {
                View view = this.banner.getView(activity, this, createVideoConfig());
                if (null == view) {
                    onAdShowError(993006,
                            "getBannerView return null");
                    return;
                }
                // A view already in this container is left alone; a view in another parent is
                // detached first, and if detaching throws the method returns without reporting an
                // error.
                if (view.getParent() == null || view.getParent() != container) {
                    if (view.getParent() != null) {
                        try {
                            ((ViewGroup) view.getParent()).removeView(view);
                        } catch (Throwable ignored) {
                            // 容错
                            return;
                        }
                    }
                    // When the container has no layout params and the caller gives no positive
                    // width, the container itself is given MATCH_PARENT width and WRAP_CONTENT
                    // height.
                    if (null == container.getLayoutParams() &&
                            (null == containerLayoutParams || containerLayoutParams.width <= 0)) {
                        // 底层或使用者没有定义宽度
                        container.setLayoutParams(new ViewGroup.LayoutParams(
                                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                    } else {
                        // A container without params reads as -1, equal to MATCH_PARENT, and
                        // passes; a container width of WRAP_CONTENT or 0 needs a positive caller
                        // width, so WRAP_CONTENT with null caller params fails with 993012 while 0
                        // with a caller width of 300 is added using the caller params.
                        int containerWidth = null == container.getLayoutParams() ? -1 :
                                container.getLayoutParams().width;
                        if (containerWidth <= 0 && containerWidth != ViewGroup.LayoutParams.MATCH_PARENT) {
                            // 是否在宽度单位为像素上定义固定宽度
                            if (null == containerLayoutParams || containerLayoutParams.width <= 0) {
                                onAdShowError(993012,
                                        "容器LayoutParams的width需要为MATCH_PARENT或固定值");
                                return;
                            }
                        }
                    }
                    // Caller params are used as given when present; otherwise the view fills the
                    // width and wraps its height.
                    container.addView(view, null == containerLayoutParams ?
                            new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                                    ViewGroup.LayoutParams.WRAP_CONTENT) : containerLayoutParams);
                }
            } catch (Throwable t) {
                // Any throw on this path reports 993002 prefixed with LOG_TAG; unlike show, the
                // banner is kept.
                super.onAdShowError(993002, LOG_TAG + '_' + t.getClass().getSimpleName());
            }
        }

        @Override
        public void onAdClicked() {
            super.onAdClick();
        }

        @Override
        public void onAdClose() {
            super.onAdClose();
        }

        @Override
        public void onAdShow() {
            super.onAdShow();
        }

        /**
         * Both the SDK and this wrapper's own show paths call this override, so every show error
         * reaches the base through one method.
         */
        @Override
        public void onAdShowError(int code, String extra) {
            super.onAdShowError(code, extra);
        }

        private void clickFailureOf() {
            if (null == this.exposureFailedReason || null == this.banner) {
                return;
            }
            // The flag is set on the stored reason object, which applyBidResult shares among all
            // wrappers of this loader.
            this.exposureFailedReason.setIsClick(1);
            try {
                this.banner.reportAdExposureFailed(exposureFailedCode, exposureFailedReason);
            } catch (Throwable t) {
                Logger.warn(LOG_TAG, "reportAdExposureFailed error", t);
            }
            // Clearing the reason makes the click report happen at most once per stored failure.
            this.exposureFailedReason = null;
        }

        private void showFailureOf() {
            if (null == this.exposureFailedReason || null == this.banner) {
                return;
            }
            this.exposureFailedReason.setIsShow(1);
            try {
                this.banner.reportAdExposureFailed(exposureFailedCode, exposureFailedReason);
            } catch (Throwable t) {
                Logger.warn(LOG_TAG, "reportAdExposureFailed error", t);
            }
        }

        /**
         * Returns null for any material type other than 1, so non-video banners get no play
         * config; callers must check banner for null first.
         */
        public final KsAdVideoPlayConfig createVideoConfig() {
            // 仅视频素材需要播放配置
            if (this.banner.getMaterialType() != 1) {
                return null;
            }
            KsAdVideoPlayConfig config = new KsAdVideoPlayConfig.Builder().build();
            // 视频声音状态：true-开声音，false-关声音
            config.setVideoSoundEnable(this.volumeOn);
            return config;
        }

        public final void applyBid(BidResult bidResult) {
            if (null != this.banner) {
                // Not wrapped in a try here; a throw propagates to applyBidResult, which logs it.
                this.banner.setBidEcpm(bidResult.winnerEcpm, bidResult.biddingEcpm);
            }
        }

        /**
         * Stores the pair before reporting so the click and show failure reports can resend the
         * same code and reason later; with a null banner nothing is stored.
         */
        private void reportExposureFailure(Pair<Integer, AdExposureFailedReason> pair) {
            if (null != this.banner) {
                this.exposureFailedCode = pair.first;
                this.exposureFailedReason = pair.second;
                this.banner.reportAdExposureFailed(exposureFailedCode, exposureFailedReason);
            }
        }

        /**
         * Returns 0 once the banner is cleared, so a failed wrapper does not raise the loader's
         * maximum.
         */
        private int getEcpm() {
            if (null != this.banner) {
                return this.banner.getECPM();
            } else {
                return 0;
            }
        }

    }

}
