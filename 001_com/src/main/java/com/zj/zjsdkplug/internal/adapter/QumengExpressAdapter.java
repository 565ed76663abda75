/*
 * Requests one template-rendered ad through the com.qumeng SDK's multi-ad request and wraps it as
 * a QumengExpressAd. loadAd gets a request object from AiClkAdManager, builds the parameters and
 * invokes it with this adapter as the load listener. onADLoaded wraps the result and reports
 * success. Both failure paths report the failure and clear the callback. For bidding, getEcpm
 * takes the highest eCPM in adList. setBidEcpm sends a win or loss notice to each ad. Ads can only
 * be shown into a container through showIn.
 */
package com.zj.zjsdkplug.internal.adapter;

import android.app.Activity;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.Pair;
import android.view.ViewGroup;

import com.qumeng.advlib.api.AiClkAdManager;
import com.qumeng.advlib.core.AdRequestParam;
import com.qumeng.advlib.core.IMultiAdObject;
import com.qumeng.advlib.core.IMultiAdRequest;
import com.zj.zjsdk.api.v2.express.ZJNativeExpressAd;
import com.zj.zjsdkplug.internal.request.AdRequest;
import com.zj.zjsdkplug.internal.log.Logger;
import com.zj.zjsdkplug.internal.bidding.BidReasonMapper;
import com.zj.zjsdkplug.internal.report.AdReporter;
import com.zj.zjsdkplug.internal.core.callback.AdLoadCallback;
import com.zj.zjsdkplug.internal.loader.AdLoader;
import com.zj.zjsdkplug.internal.auction.BidResult;

import java.util.LinkedList;
import java.util.List;

/**
 * 趣盟优选 - 模板渲染渠道适配器
 */
public class QumengExpressAdapter extends
        BaseExpressAdapter implements AdLoader<List<ZJNativeExpressAd>>, AdRequestParam.ADLoadListener {

    public static final String TAG = "--511";

    public QumengExpressAdapter(AdLoadCallback<List<ZJNativeExpressAd>> callback, String slotId,
                         AdRequest request, boolean biddingEnabled) {
        super(callback, slotId, request, biddingEnabled);
    }

    /********************************
     * 竞价接口上报
     ********************************/

    @Override
    public void setBidEcpm(boolean isBidSuccess, BidResult bidResult, int failReason) {
        // Nothing is sent when adList is null or empty.
        if (adList == null || adList.isEmpty()) {
            return;
        }
        try {
            // On a win, each QumengExpressAd gets a win notice carrying bidResult.lossPrice.
            if (isBidSuccess) {
                for (ZJNativeExpressAd ad : adList) {
                    if (ad instanceof QumengExpressAd) {
                        QumengExpressAd.notifyWin((QumengExpressAd) ad, bidResult);
                    }
                }
            } else {
                // On a loss, the pair's first element is passed as the reason and its second as
                // the ad id to every ad's loss notice. An exception is logged once and ends the
                // loop.
                Pair<String, String> pair = BidReasonMapper.toReasonPair(failReason, bidResult);
                for (ZJNativeExpressAd ad : adList) {
                    if (ad instanceof QumengExpressAd) {
                        QumengExpressAd.notifyLoss((QumengExpressAd) ad, bidResult, pair.first, pair.second);
                    }
                }
            }
        } catch (Throwable e) {
            Logger.warn(TAG, "setBidEcpm error", e);
        }
    }

    /********************************
     * BaseAdapter
     ********************************/

    @Override
    public int getEcpm() {
        int ecpm = 0;
        // Returns the highest eCPM across the ads. For example, 50 and 80 give 80. Entries that
        // are not QumengExpressAd count as 0, and an invalid adapter gives 0.
        if (isValid()) {
            for (ZJNativeExpressAd ad : adList) {
                int tempEcpm = 0;
                if (ad instanceof QumengExpressAd) {
                    tempEcpm = QumengExpressAd.getEcpm((QumengExpressAd) ad);
                }
                if (tempEcpm > ecpm) {
                    ecpm = tempEcpm;
                }
            }
        }
        return ecpm;
    }

    @Override
    public List<ZJNativeExpressAd> createAdList() {
        return new LinkedList<>();
    }

    /********************************
     * AdLoader
     ********************************/

    @Override
    public void loadAd() {
        if (callback == null) {
            return;
        }
        // This local variable hides the adapter's adRequest field, so the slot id below has to be
        // read through this.adRequest.
        final IMultiAdRequest adRequest = AiClkAdManager.getInstance().createAdRequest();
        // A null request object from the SDK manager is reported as 992006.
        if (adRequest == null) {
            callback.onAdLoadFailed(this, 992006, "渠道初始化未完成");
            return;
        }
        try {
            // Asks for exactly one ad of type 3 for the slot. This adapter receives onADLoaded and
            // onAdFailed.
            AdRequestParam requestParam = new AdRequestParam.Builder()
                    .adslotID(this.adRequest.slotId)
                    .adCount(1)
                    .adType(3)
                    .adLoadListener(this)
                    .build();
            adRequest.invokeADV(requestParam);
        } catch (Throwable e) {
            Logger.error(TAG, "invokeADV error", e);
            // Anything thrown while building or invoking the request becomes 992002 with the
            // exception's simple class name.
            callback.onAdLoadFailed(this, 992002, "--511_" + e.getClass().getSimpleName());
        }
    }

    /********************************
     * Qumeng Express Ad Listener
     ********************************/

    @Override
    public void onADLoaded(IMultiAdObject iMultiAdObject) {
        if (callback == null) {
            return;
        }
        if (iMultiAdObject != null) {
            try {
                // If wrapping throws, for example from getECPM inside the constructor, the error
                // is logged and the still-empty list leads to the 992008 failure.
                adList.add(new QumengExpressAd(this, iMultiAdObject));
            } catch (Throwable e) {
                Logger.error(TAG, "unknown error", e);
            }
            if (adList != null && !adList.isEmpty()) {
                callback.onAdLoaded(this);
                return;
            }
        }
        callback.onAdLoadFailed(this, 992008, "渠道返回为空");
        // Only failure clears the callback. A successful load keeps it.
        callback = null;
    }

    @Override
    public void onAdFailed(String errorMsg) {
        // The SDK's failure carries only a message, so it is reported with code 70000 to both the
        // callback and AdReporter, and then the callback is cleared.
        if (callback != null) {
            callback.onAdLoadFailed(this,
                    70000, errorMsg);
            AdReporter.report(adRequest,
                    4, 70000, errorMsg);
            callback = null;
        }
    }

    /********************************
     * ExpressAd
     ********************************/

    public static final class QumengExpressAd extends BaseExpressAdapter.BaseExpressAd
            implements IMultiAdObject.ADStateListener, IMultiAdObject.ADEventListener {

        public IMultiAdObject adObject;

        public QumengExpressAd(QumengExpressAdapter adapter, final IMultiAdObject adObject) {
            super(adapter);
            this.adObject = adObject;
            // With bidding enabled, the eCPM is cached once at construction through setEcpm.
            if (adapter.adRequest.biddingConfig.isBiddingEnabled()) {
                setEcpm(queryEcpm());
            }
        }

        private int queryEcpm() {
            // Returns 0 once destroyed. Exceptions from getECPM are not caught here and reach the
            // caller.
            return adObject != null ? adObject.getECPM() : 0;
        }

        static int getEcpm(final QumengExpressAd ad) {
            return ad.queryEcpm();
        }

        private static void notifyWin(final QumengExpressAd ad, final BidResult bidResult) {
            ad.sendWinNotice(bidResult);
        }

        private static void notifyLoss(final QumengExpressAd ad, final BidResult bidResult, final String reason, final String adId) {
            ad.sendLossNotice(bidResult, reason, adId);
        }

        @Override
        public void destroy() {
            if (adObject != null) {
                try {
                    adObject.destroy();
                } catch (Throwable e) {
                    //don't care
                }
                // Setting adObject to null makes repeated destroy calls no-ops and makes both show
                // paths report 993003.
                adObject = null;
            }
        }

        @Override
        public void showIn(@NonNull Activity activity, @NonNull ViewGroup container, @Nullable ViewGroup.LayoutParams params) {
            // Only a destroyed ad counts as expired. No other validity check is made on the SDK
            // object.
            if (adObject == null) {
                onAdShowError(993003, "广告过期，请重新请求");
            } else {
                try {
                    adObject.setADStateListener(this);
                    // bindView attaches the ad to the caller's container and takes this ad as the
                    // event listener that receives onAdEvent.
                    adObject.bindView(container, this);
                } catch (Throwable e) {
                    Logger.error(e);
                    onAdShowError(993006,
                            e.getClass().getSimpleName());
                    // A failed bind reports 993006 and destroys the ad, so a retry reports 993003.
                    destroy();
                }
            }
        }

        @Override
        public void show(@NonNull Activity activity) {
            // Showing without a container is not supported. A live ad still fails here with
            // 993011, so callers must use showIn.
            if (adObject == null) {
                onAdShowError(993003, "广告过期，请重新请求");
            } else {
                onAdShowError(993011, "不支持render方法，请调用用showNativeExpressAd方法展示");
            }
        }

        /********************************
         * ADEventListener
         ********************************/

        @Override
        public void onAdEvent(int eventCode, @NonNull Bundle bundle) {
            // event code 2 is the close event
            if (eventCode == 2) {
                onAdClose();
            }
        }

        /********************************
         * ADStateListener
         ********************************/

        @Override
        public void onAdClick() {
            super.onAdClick();
        }

        @Override
        public void onAdFailed(String errorMsg) {
            // A failure from the SDK at show time is reported twice, through onError and
            // onAdShowError, both with code 70001.
            onError(70001, errorMsg);
            onAdShowError(70001, errorMsg);
        }

        @Override
        public void onADExposed() {
            // The SDK's exposure callback is what marks the ad as shown.
            onAdShow();
        }

        public final void sendWinNotice(final BidResult result) {
            if (this.adObject != null) {
                try {
                    // The win notice sends the price that bidResult holds as lossPrice. Errors are
                    // only logged.
                    this.adObject.winNotice(result.lossPrice);
                } catch (Throwable e) {
                    Logger.warn(TAG, "setBidEcpm error", e);
                }
            }
        }

        public final void sendLossNotice(final BidResult result, final String reason, final String adId) {
            if (this.adObject != null) {
                try {
                    // The loss notice sends bidResult.winPrice together with the mapped reason and
                    // ad id. Errors are only logged.
                    this.adObject.lossNotice(result.winPrice, reason, adId);
                } catch (Throwable e) {
                    Logger.warn(TAG, "setBidEcpm error", e);
                }
            }
        }
    }

}
