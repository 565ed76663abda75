/*
 * Loads between one and three template-rendered native ads from the cn.jl ad SDK and wraps each
 * one as a NativeExpressAd. loadAd sends the slot id, the ad count and a mute flag, with this
 * adapter as the listener. onNativeExpressAdLoad wraps every returned ad and reports success if at
 * least one was wrapped. getEcpm takes the highest eCPM in adList, and setBidEcpm sends one result
 * map to every ad. Showing an ad starts a render. The rendered view is then either added to the
 * container that showIn stored or handed to onAdReady.
 */
package com.zj.zjsdkplug.internal.adapter;

import android.app.Activity;
import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.View;
import android.view.ViewGroup;

import cn.jl.ad.sdk.jlapi.AdSdk;
import cn.jl.ad.sdk.jlapi.JlAdNative;
import cn.jl.ad.sdk.jlapi.JlNativeExpress;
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

import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

public class NativeExpressAdapter extends
        BaseExpressAdapter implements AdLoader<List<ZJNativeExpressAd>>, JlAdNative.NativeExpressAdLoadListener {

    public static final String TAG = "--513";

    public final boolean soundEnabled;
    public final int adCount;

    public NativeExpressAdapter(AdLoadCallback<List<ZJNativeExpressAd>> callback, String slotId,
                  AdRequest request, int adCount, boolean soundEnabled, boolean biddingEnabled) {
        super(callback, slotId, request, biddingEnabled);
        // Clamps the requested count to the range 1 to 3: 0 becomes 1, 5 becomes 3 and 2 stays 2.
        this.adCount = Math.min(3, Math.max(1, adCount));
        this.soundEnabled = soundEnabled;
    }

    /********************************
     * BaseExpressAdapter
     ********************************/

    @Override
    public void setBidEcpm(boolean isBidSuccess, BidResult bidResult, int failReason) {
        if (!isValid()) {
            return;
        }
        // The same map goes to every NativeExpressAd in adList. On a win it holds lossPrice, and
        // on a loss it is BidReasonMapper's reason map.
        Map<String, Object> map = new HashMap<>();
        if (isBidSuccess) {
            map.put("lossPrice", bidResult.lossPrice);
        } else {
            map = BidReasonMapper.toReasonMap(failReason, bidResult);
        }
        for (ZJNativeExpressAd ad : adList) {
            if (ad instanceof NativeExpressAd) {
                NativeExpressAd.reportBidding(((NativeExpressAd) ad), isBidSuccess, map);
            }
        }
    }

    @Override
    public int getEcpm() {
        // Returns the highest live eCPM across the ads. For example, ads at 120, 300 and 0 give
        // 300. Entries that are not NativeExpressAd count as 0, and an invalid adapter gives 0.
        int ecpm = 0;
        if (isValid()) {
            for (ZJNativeExpressAd ad : adList) {
                int tempEcpm = 0;
                if (ad instanceof NativeExpressAd) {
                    tempEcpm = NativeExpressAd.getEcpm((NativeExpressAd) ad);
                }
                if (tempEcpm > ecpm) {
                    ecpm = tempEcpm;
                }
            }
        }
        return ecpm;
    }

    /********************************
     * BaseAdapter
     ********************************/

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
        final Context context = ActivityTracker.getInstance().getContext();
        if (context == null) {
            callback.onAdLoadFailed(this,
                    992012, "Activity为空或Finished");
            return;
        }
        try {
            // Sends the slot id, the clamped count and a mute flag. The flag is the inverse of
            // soundEnabled, so soundEnabled=false loads muted ads.
            AdCode adCode = new AdCode.Builder()
                    .setCodeId(adRequest.slotId)
                    .setAdCount(adCount)
                    .setMute(!soundEnabled)
                    .build();
            // Anything thrown while building or sending the request is logged and reported as
            // 992002 with the exception's simple class name.
            AdSdk.getAdManager().createAdNative(context).loadNativeExpressAd(adCode, this);
        } catch (Throwable e) {
            Logger.error(TAG, "loadNativeExpressAd error", e);
            callback.onAdLoadFailed(this,
                    992002, "--513_" + e.getClass().getSimpleName());
        }
    }

    @Override
    public void onNativeExpressAdLoad(List<JlNativeExpress> list) {
        if (callback == null) {
            return;
        }
        // Each returned ad is wrapped on its own, so one that throws is skipped and the rest are
        // kept. Success needs at least one wrapped ad.
        if (list != null && !list.isEmpty()) {
            for (JlNativeExpress ad : list) {
                try {
                    adList.add(new NativeExpressAd(this, ad));
                } catch (Throwable t) {
                    // ignored
                }
            }
            if (adList != null && !adList.isEmpty()) {
                callback.onAdLoaded(this);
                return;
            }
        }
        // A null or empty list, or one where every wrap failed, ends here. The callback is not
        // cleared in this adapter.
        callback.onAdLoadFailed(this, 992008, "渠道返回为空");
    }

    @Override
    public void onError(int code, String message) {
        if (callback != null) {
            // The SDK's code and message go straight to the callback, and the error is also sent
            // to AdReporter.
            callback.onAdLoadFailed(this, code, message);
            AdReporter.report(adRequest, 4, code, message);
        }
    }

    /********************************
     * ExpressAd
     ********************************/

    public static final class NativeExpressAd extends BaseExpressAdapter.BaseExpressAd
            implements JlNativeExpress.AdInteractionListener, JlNativeExpress.RenderListener {

        public JlNativeExpress express;
        /**
         * showIn sets container and layoutParams, and onRenderSuccess reads them once and then
         * clears them.
         */
        public ViewGroup container;
        public ViewGroup.LayoutParams layoutParams;

        public NativeExpressAd(NativeExpressAdapter adapter, JlNativeExpress express) {
            super(adapter);
            this.express = express;
            // With bidding enabled, the eCPM is cached once at construction. getEcpm asks the SDK
            // object again each time.
            if (adapter.adRequest.biddingConfig.isBiddingEnabled()) {
                setEcpm(queryEcpm());
            }
        }

        private int queryEcpm() {
            int ecpm = 0;
            if (express != null) {
                try {
                    // Any SDK exception leaves ecpm at 0.
                    ecpm = express.getEcpm();
                } catch (Throwable e) {
                    //don't care
                }
            }
            return ecpm;
        }

        static int getEcpm(final NativeExpressAd ad) {
            return ad.queryEcpm();
        }

        static void reportBidding(final NativeExpressAd ad, final boolean win, final Map<String, Object> result) {
            ad.sendBiddingResult(win, result);
        }

        private boolean isExpired() {
            return express == null || !express.isValid();
        }

        @Override
        public void destroy() {
            if (express != null) {
                try {
                    express.destroy();
                } catch (Throwable e) {
                    //don't care
                }
                // Setting express to null makes repeated destroy calls no-ops and makes isExpired
                // return true.
                express = null;
            }
        }

        @Override
        public void showIn(@NonNull Activity activity, @NonNull ViewGroup container, @Nullable ViewGroup.LayoutParams params) {
            // Storing the target before calling show lets onRenderSuccess attach the rendered view
            // here rather than hand it to onAdReady.
            this.container = container;
            this.layoutParams = params;
            show(activity);
        }

        @Override
        public void show(@NonNull Activity activity) {
            if (isExpired()) {
                onAdShowError(993003, "广告过期，请重新请求");
            } else {
                try {
                    // Both listeners are set before render, so the render result and later
                    // interaction events reach this ad. The view itself arrives in
                    // onRenderSuccess.
                    express.setAdInteractionListener(this);
                    express.setRenderListener(this);
                    express.render();
                } catch (Throwable e) {
                    Logger.error(e);
                    onAdShowError(993006, e.getClass().getSimpleName());
                    // If starting the render throws, the ad reports 993006 and is destroyed, so
                    // later show calls report 993003.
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

        /********************************
         * RenderListener
         ********************************/

        @Override
        public void onRenderFail(View view, int code, String message) {
            // The SDK's render failure code and message are passed on unchanged.
            onAdShowError(code, message);
        }

        @Override
        public void onRenderSuccess(View view, float width, float height) {
            // Uses the SDK's ad view, or falls back to the view passed to this callback if express
            // has been destroyed in the meantime.
            final View adView = express != null ? express.getAdView() : view;
            // A null container means show was called without showIn, so the view goes to
            // onAdReady.
            if (container == null) {
                onAdReady(adView);
            } else {
                if (layoutParams != null) {
                    container.addView(adView, layoutParams);
                } else {
                    container.addView(adView);
                }
                // Clearing the target means a later plain show goes to onAdReady rather than
                // reusing the old container.
                container = null;
                layoutParams = null;
            }
        }

        private void sendBiddingResult(final boolean win, final Map<String, Object> result) {
            if (express != null) {
                try {
                    // A win goes to reportBiddingSuccess and a loss to reportBiddingFail. Both are
                    // skipped once express is null, and exceptions are swallowed.
                    if (win) {
                        express.reportBiddingSuccess(result);
                    } else {
                        express.reportBiddingFail(result);
                    }
                } catch (Throwable e) {
                    //don't care
                }
            }
        }

    }

}
