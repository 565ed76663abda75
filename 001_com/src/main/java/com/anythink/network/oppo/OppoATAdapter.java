/*
 * Loads native ads from the heytap mobad SDK for the mediation layer, picking one of two request
 * paths by the server-configured unit type. loadCustomNetworkAd reads pos_id and unit_type and
 * fails at once on an empty pos_id. It then initializes the SDK through OppoATInitManager and
 * loads only in the success callback. Unit type 0 goes through OppoATNativeExpressHandler for
 * template views; any other value builds a NativeAdvanceAd and wraps each returned item in an
 * OppoATNativeAd. Both paths hand the first result's ECPM, the bidding flag and the inherited
 * listeners to OppoATInitManager, so startBiddingRequest must set bidding before it reuses the
 * normal load.
 */
package com.anythink.network.oppo;

import android.content.Context;
import android.text.TextUtils;

import com.anythink.core.api.ATBiddingListener;
import com.anythink.core.api.ATInitMediation;
import com.anythink.core.api.MediationInitCallback;
import com.anythink.nativead.unitgroup.api.CustomNativeAd;
import com.anythink.nativead.unitgroup.api.CustomNativeAdapter;
import com.heytap.msp.mobad.api.ad.NativeAdvanceAd;
import com.heytap.msp.mobad.api.ad.NativeTempletAd;
import com.heytap.msp.mobad.api.listener.INativeAdvanceLoadListener;
import com.heytap.msp.mobad.api.params.INativeAdvanceData;
import com.heytap.msp.mobad.api.params.INativeTempletAdView;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class OppoATAdapter extends CustomNativeAdapter {
    /**
     * Read from serverExtra at the start of every load, and returned by getNetworkPlacementId, so
     * it stays unset until a load has begun.
     */
    public String posId;
    /**
     * Assigned only on the advance path, and passed into every OppoATNativeAd built from that
     * request's results.
     */
    public NativeAdvanceAd nativeAd;

    /**
     * False by default; only startBiddingRequest sets it, and nothing resets it, so later loads on
     * the same instance stay in bidding mode.
     */
    public boolean bidding;
    public int unitType;

    public final int reserved = 0;
    public static final String TAG = OppoATAdapter.class.getSimpleName();

    @Override
    public void loadCustomNetworkAd(Context context, Map<String, Object> serverExtra, Map<String, Object> localExtra) {

        posId = ATInitMediation.getStringFromMap(serverExtra, "pos_id");
        unitType = ATInitMediation.getIntFromMap(serverExtra, "unit_type");
        if (TextUtils.isEmpty(posId)) {
            notifyATLoadFail("", "oppo: pos_id is empty.");
            return;
        }


        OppoATInitManager.getInstance().initSDK(context, serverExtra, new MediationInitCallback() {
            @Override
            public void onSuccess() {

                // Only unit type 0 selects template rendering; every other value, negative or
                // positive, takes the advance branch.
                if (unitType == 0) {
                    new OppoATNativeExpressHandler(context, localExtra, posId).load(new OppoATNativeExpressHandler.OppoATNativeLoadListener() {

                        @Override
                        public void notifyError(String eCPMLevel, String msg) {
                            notifyATLoadFail(eCPMLevel, msg);

                        }

                        @Override
                        public void notifyRenderSuccess(List<INativeTempletAdView> view, CustomNativeAd[] ads, NativeTempletAd templetAd) {
                            if (view == null || view.isEmpty()) {


                                notifyATLoadFail("", "oppo: INativeTempletAdView list is empty");

                                return;
                            }

                            INativeTempletAdView nativeTempletAdView = view.get(0);
                            // The cache-loaded report uses the first view's ECPM as the price for
                            // the whole ads array.
                            OppoATInitManager.getInstance().handleAdCacheLoadedCallback(bidding, nativeTempletAdView, nativeTempletAdView.getECPM(), mBiddingListener, mLoadListener, ads);

                        }

                        @Override
                        public void notifyLoaded(List<INativeTempletAdView> view, CustomNativeAd[] ads, NativeTempletAd templetAd) {
                            if (view == null || view.isEmpty()) {

                                notifyATLoadFail("", "oppo: INativeTempletAdView list is empty");
                                return;
                            }

                            INativeTempletAdView nativeTempletAdView = view.get(0);
                            // Data-loaded is reported before any view is rendered; the
                            // cache-loaded report comes separately, through notifyRenderSuccess.
                            OppoATInitManager.getInstance().handleAdDataLoadedCallback(bidding, nativeTempletAdView, nativeTempletAdView.getECPM(), mBiddingListener, mLoadListener, ads);

                            // Every returned view is rendered, not just the first one used for
                            // pricing.
                            for (INativeTempletAdView adView : view) {
                                adView.render();
                            }

                        }


                    });
                } else {

                    INativeAdvanceLoadListener adListener = new INativeAdvanceLoadListener() {
                        @Override
                        public void onAdSuccess(List<INativeAdvanceData> list) {
                            if (list == null || list.isEmpty()) {
                                notifyATLoadFail("", "oppo: INativeAdvanceData list is empty");
                                return;
                            }


                            List<OppoATNativeAd> oppoATNativeAdList = new ArrayList<>();
                            for (INativeAdvanceData adData : list) {
                                // nativeAd is read inside the callback; it is assigned when the
                                // NativeAdvanceAd is constructed, before loadAd, so it is already
                                // set when results arrive.
                                OppoATNativeAd oppoATNativeAd = new OppoATNativeAd(context, posId, adData, nativeAd, localExtra);
                                oppoATNativeAdList.add(oppoATNativeAd);
                            }
                            // Two returned items give a two-element array, and the first item's
                            // ECPM stands for all of them.
                            CustomNativeAd[] ads = oppoATNativeAdList.toArray(new CustomNativeAd[oppoATNativeAdList.size()]);
                            INativeAdvanceData adData = list.get(0);
                            OppoATInitManager.getInstance().handleAdCacheLoadedCallback(bidding, adData, adData.getECPM(), mBiddingListener, mLoadListener, ads);
                        }

                        @Override
                        public void onAdFailed(int ret, String msg) {

                            // The SDK's numeric error code becomes the string code of the load
                            // failure.
                            notifyATLoadFail(String.valueOf(ret), msg);

                        }
                    };
                    nativeAd = new NativeAdvanceAd(context, posId, adListener);
                    nativeAd.loadAd();
                }
            }

            @Override
            public void onFail(String msg) {
                // An init failure ends the load with an empty code and only the message.
                notifyATLoadFail("", msg);
            }
        });
    }

    @Override
    public boolean startBiddingRequest(Context context, Map<String, Object> serverExtra, Map<String, Object> localExtra, ATBiddingListener baseAdBiddingListener) {
        // Set before loading so that the init manager's callbacks in loadCustomNetworkAd run in
        // bidding mode.
        bidding = true;
        loadCustomNetworkAd(context, serverExtra, localExtra);
        return true;
    }

    @Override
    public String getNetworkPlacementId() {
        return posId;
    }

    @Override
    public String getNetworkSDKVersion() {
        return OppoATInitManager.getInstance().getNetworkVersion();
    }

    @Override
    public String getNetworkName() {
        return OppoATInitManager.getInstance().getNetworkName();
    }

    @Override
    public void destory() {

    }

}
