// Stand-in for the Taku (TopOn) OPPO adapter's init manager (absent from the repo's adapter copy):
// initialises the OPPO SDK stand-in once and hands loaded ads / bids back to Taku.
package com.anythink.network.oppo;

import android.content.Context;
import com.anythink.core.api.ATAdConst;
import com.anythink.core.api.ATBiddingListener;
import com.anythink.core.api.ATBiddingNotice;
import com.anythink.core.api.ATBiddingResult;
import com.anythink.core.api.ATCustomLoadListener;
import com.anythink.core.api.ATInitMediation;
import com.anythink.core.api.BaseAd;
import com.anythink.core.api.MediationInitCallback;
import com.heytap.msp.mobad.api.ad.IBidding;
import java.util.Map;
import java.util.UUID;

public class OppoATInitManager extends ATInitMediation {
    private static final OppoATInitManager INSTANCE = new OppoATInitManager();
    private String appId;

    public static OppoATInitManager getInstance() {
        return INSTANCE;
    }

    /** Needs "app_id" in the unit's server extras (read once). */
    @Override
    public synchronized void initSDK(Context context, Map<String, Object> serviceExtras, MediationInitCallback callback) {
        if (appId == null) appId = getStringFromMap(serviceExtras, "app_id", "");
        if (callback == null) return;
        if (appId.isEmpty()) callback.onFail("oppo: app_id is empty.");
        else callback.onSuccess();
    }

    @Override
    public String getNetworkName() {
        return "Oppo";
    }

    @Override
    public String getNetworkVersion() {
        return "placeholder";
    }

    /** Loaded: a bidding unit answers with its bid (price from the ad), any other with the cached ads. */
    public void handleAdCacheLoadedCallback(boolean bidding, IBidding ad, int ecpm, ATBiddingListener biddingListener,
                                            ATCustomLoadListener loadListener, BaseAd... ads) {
        if (bidding) {
            if (biddingListener != null) {
                biddingListener.onC2SBiddingResultWithCache(ATBiddingResult.success(ecpm, UUID.randomUUID().toString(),
                        notice(ad), ATAdConst.CURRENCY.RMB_CENT), ads != null && ads.length > 0 ? ads[0] : null);
            }
        } else if (loadListener != null) {
            loadListener.onAdCacheLoaded(ads);
        }
    }

    /** Data arrived (template ads still render): a bidding unit bids now, any other is told the data is in. */
    public void handleAdDataLoadedCallback(boolean bidding, IBidding ad, int ecpm, ATBiddingListener biddingListener,
                                           ATCustomLoadListener loadListener, BaseAd... ads) {
        if (bidding) {
            handleAdCacheLoadedCallback(true, ad, ecpm, biddingListener, loadListener, ads);
        } else if (loadListener != null) {
            loadListener.onAdDataLoaded();
        }
    }

    /** The adapter's own OppoATBiddingNotice (it lives with the adapter, loaded by name). */
    private static ATBiddingNotice notice(IBidding ad) {
        try {
            return (ATBiddingNotice) Class.forName("com.anythink.network.oppo.OppoATBiddingNotice")
                    .getConstructor(IBidding.class).newInstance(ad);
        } catch (Throwable t) {
            return null;
        }
    }
}
