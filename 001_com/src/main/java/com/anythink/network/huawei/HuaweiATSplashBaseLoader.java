/*
 * Abstract base for splash-ad loaders that share a load listener and a bidding listener;
 * subclasses implement loading, readiness, showing and teardown. startBiddingRequest stores the
 * bidding listener, marks the request as a bid and starts a normal load. A later failLoad then
 * reports the failure to both the bidding listener and the load listener.
 */
package com.anythink.network.huawei;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.view.ViewGroup;

import com.anythink.core.api.ATBiddingListener;
import com.anythink.core.api.ATBiddingResult;
import com.anythink.core.api.ATCustomLoadListener;
import com.anythink.splashad.unitgroup.api.CustomSplashEventListener;

import java.util.Map;

public abstract class HuaweiATSplashBaseLoader {

    public ATCustomLoadListener loadListener;
    public CustomSplashEventListener splashEventListener;

    public HuaweiATSplashBaseLoader(ATCustomLoadListener loadListener) {
        this.loadListener = loadListener;
    }

    /**
     * Set by startBiddingRequest to mark the current load as a bid request.
     */
    public boolean biddingRequested;
    public ATBiddingListener biddingListener;

    public abstract void loadCustomNetworkAd(final Context context, Map<String, Object> serverInfoMap, Map<String, Object> localMap);

    public abstract boolean isAdReady();

    public abstract void show(Activity activity, final ViewGroup container, final CustomSplashEventListener splashEventListener);

    public abstract String getNetworkPlacementId();

    public abstract void destory();

    public final void failLoad(String errorCode, String errorMsg) {

        if (biddingListener != null) {
            // Example: errorCode "3" and errorMsg "timeout" give "3|timeout"; a null or empty
            // errorCode sends only the message.
            String code = errorMsg;
            if (!TextUtils.isEmpty(errorCode)) {
                code = errorCode + "|" + errorMsg;
            }
            biddingListener.onC2SBiddingResultWithCache(ATBiddingResult.fail(code), null);
        }
        if (loadListener != null) {
            loadListener.onAdLoadError(errorCode, errorMsg);
        }
    }


    /**
     * Always returns true; the bid outcome arrives later through the listeners.
     */
    public boolean startBiddingRequest(Context context, Map<String, Object> serverInfoMap, Map<String, Object> localMap, ATBiddingListener biddingListener) {
        this.biddingListener = biddingListener;
        biddingRequested = true;
        loadCustomNetworkAd(context, serverInfoMap, localMap);
        return true;
    }
}
