/*
 * Adapts the heytap mobad hot splash ad to the mediation layer's splash adapter contract.
 * loadCustomNetworkAd first copies pos_id and the optional display settings from the extras into
 * fields. After OppoATInitManager has initialised the SDK, it builds a HotSplashAd from those
 * fields and a clamped fetch timeout, with no separate load call after construction. The shared
 * splashListener passes readiness and eCPM to OppoATInitManager and relays show, click and dismiss
 * events to mImpressionListener. The ready flag, set in onAdReady and cleared in onAdShow, is what
 * isAdReady returns.
 */
package com.anythink.network.oppo;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;

import com.anythink.core.api.ATBiddingListener;
import com.anythink.core.api.ATInitMediation;
import com.anythink.core.api.MediationInitCallback;
import com.anythink.splashad.unitgroup.api.CustomSplashAdapter;
import com.heytap.msp.mobad.api.ad.HotSplashAd;
import com.heytap.msp.mobad.api.listener.IHotSplashListener;
import com.heytap.msp.mobad.api.params.SplashAdParams;

import java.util.Map;

public class OppoATSplashAdapter extends CustomSplashAdapter {

    public static final String TAG = OppoATSplashAdapter.class.getSimpleName();

    /**
     * True between onAdReady and onAdShow; isAdReady returns it directly.
     */
    public boolean ready;
    public String placementId;

    public boolean bidding;

    public HotSplashAd splashAd;

    /**
     * Optional view taken from the bottom_area entry of localExtra; it stays null unless a View is
     * supplied.
     */
    public View bottomArea = null;
    /**
     * These defaults are replaced by applyConfig on every load with whatever the map lookups
     * return.
     */
    public Boolean showPreLoadPage = true;
    public String title = "";
    public String desc = "";

    @Override
    public void loadCustomNetworkAd(final Context context, Map<String, Object> serviceExtra, final Map<String, Object> localExtra) {
        // Config is applied before the pos_id check, so placementId always comes from this call's
        // extras.
        applyConfig(serviceExtra, localExtra);

        if (TextUtils.isEmpty(placementId)) {
            notifyATLoadFail("", "Oppo: pos_id is empty.");
            return;
        }

        // The context given by the caller is used both for SDK init and for creating the
        // HotSplashAd.
        OppoATInitManager.getInstance().initSDK(context, serviceExtra, new MediationInitCallback() {
            @Override
            public void onSuccess() {
                createSplashAd(context);
            }

            @Override
            public void onFail(String message) {
                notifyATLoadFail("", message);
            }
        });
    }

    private void applyConfig(Map<String, Object> serviceExtra, Map<String, Object> localExtra) {
        placementId = ATInitMediation.getStringFromMap(serviceExtra, "pos_id");
        showPreLoadPage = ATInitMediation.getBooleanFromMap(localExtra, "splash_isShowPreLoadPage");
        title = ATInitMediation.getStringFromMap(localExtra, "splash_title");
        desc = ATInitMediation.getStringFromMap(localExtra, "splash_desc");
        // An exception while reading bottom_area, for instance from a null localExtra, is printed
        // and ignored, and the values read above are kept.
        try {
            if (localExtra.containsKey("bottom_area")) {
                Object value = localExtra.get("bottom_area");
                // Only a View is stored; any other value leaves bottomArea unchanged, so a view
                // from an earlier load stays.
                if (value instanceof View) {
                    bottomArea = (View) value;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void createSplashAd(Context context) {
        // keep the fetch timeout between 3 and 5 seconds
        int tempTimeout = mFetchAdTimeout;
        // For example, an mFetchAdTimeout of 1500 becomes 3000, 8000 becomes 5000, and 4000 is
        // used as is.
        if (tempTimeout < 3000) {
            tempTimeout = 3000;
        } else if (tempTimeout > 5000) {
            tempTimeout = 5000;
        }

        SplashAdParams splashAdParams = new SplashAdParams.Builder()
                .setFetchTimeout(tempTimeout)  // 设置开屏广告的超时拉取时间
                .setShowPreLoadPage(showPreLoadPage) // 设置是否显示预加载页面
                .setBottomArea(bottomArea) // 设置是否显示底部区域
                .setTitle(title) // 设置显示开屏页标题栏的标题文本
                .setDesc(desc) // 设置显示开屏页标题栏的说明文本
                .build();

        // The listener and the params are fixed at construction; no load method is called on the
        // ad afterwards.
        splashAd = new HotSplashAd(context, placementId, splashListener, splashAdParams);
    }

    public IHotSplashListener splashListener = new IHotSplashListener() {
        @Override
        public void onAdFailed(int code, String msg) {
            notifyATLoadFail(String.valueOf(code), msg);
        }

        @Override
        public void onAdReady() {
            ready = true;
            // splashAd is the instance from createSplashAd, and its eCPM is read at the moment the
            // SDK reports the ad ready.
            OppoATInitManager.getInstance().handleAdCacheLoadedCallback(bidding, splashAd, splashAd.getECPM(), mBiddingListener, mLoadListener);
        }

        @Override
        public void onAdShow(String extra) {
            // Cleared on show so that the shown ad is no longer reported as ready.
            ready = false;
            if (mImpressionListener != null) {
                mImpressionListener.onSplashAdShow();
            }
        }

        @Override
        public void onAdClick() {
            if (mImpressionListener != null) {
                mImpressionListener.onSplashAdClicked();
            }
        }

        @Override
        public void onAdDismissed() {
            if (mImpressionListener != null) {
                mImpressionListener.onSplashAdDismiss();
            }
        }
    };



    @Override
    public boolean isAdReady() {
        return ready;
    }

    @Override
    public void show(Activity activity, ViewGroup container) {
        if (splashAd != null) {
            // The ad is shown in the given activity; the container argument is not used.
            splashAd.showAd(activity);
        }
    }

    @Override
    public String getNetworkName() {
        return OppoATInitManager.getInstance().getNetworkName();
    }

    @Override
    public String getNetworkSDKVersion() {
        return OppoATInitManager.getInstance().getNetworkVersion();
    }

    @Override
    public String getNetworkPlacementId() {
        return placementId;
    }

    @Override
    public void destory() {
        if (splashAd != null) {
            splashAd.destroyAd();
        }
        // The listener reference is cleared only after the splash ad has been destroyed.
        splashListener = null;
    }

    @Override
    public boolean startBiddingRequest(Context context, Map<String, Object> serviceExtras, Map<String, Object> localExtras, ATBiddingListener biddingListener) {
        // The flag must be set before loading, because onAdReady reads it when the ad arrives. The
        // method returns true straight away, and the result comes later through splashListener.
        bidding = true;
        loadCustomNetworkAd(context, serviceExtras, localExtras);
        return true;
    }
}
