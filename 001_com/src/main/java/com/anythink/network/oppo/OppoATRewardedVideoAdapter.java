/*
 * Adapts the heytap mobad rewarded video ad to the mediation layer's rewarded video adapter
 * contract. A load reads pos_id from the server extras, waits for OppoATInitManager to initialise
 * the SDK, then builds a RewardVideoAd bound to the shared adListener and requests it. The
 * listener hands a loaded ad and its eCPM to OppoATInitManager together with the bidding flag and
 * both listeners, and relays reward, click, play and close events to mImpressionListener. show and
 * isAdReady act on the rewardVideoAd field that loadRewardVideo sets, so before a load show does
 * nothing and isAdReady returns false.
 */
package com.anythink.network.oppo;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import com.anythink.core.api.ATBiddingListener;
import com.anythink.core.api.ATInitMediation;
import com.anythink.core.api.MediationInitCallback;
import com.anythink.rewardvideo.unitgroup.api.CustomRewardVideoAdapter;
import com.heytap.msp.mobad.api.ad.RewardVideoAd;
import com.heytap.msp.mobad.api.listener.IRewardVideoAdListener;
import com.heytap.msp.mobad.api.params.RewardVideoAdParams;

import java.util.Map;

public class OppoATRewardedVideoAdapter extends CustomRewardVideoAdapter {

    public static final String TAG = OppoATRewardedVideoAdapter.class.getSimpleName();

    public String placementId;

    public RewardVideoAd rewardVideoAd;

    public boolean bidding;

    @Override
    public void loadCustomNetworkAd(final Context context, Map<String, Object> serverExtra, Map<String, Object> localExtra) {
        // A missing or empty pos_id fails the load at once, before any SDK initialisation is
        // attempted.
        placementId = ATInitMediation.getStringFromMap(serverExtra, "pos_id");
        if (TextUtils.isEmpty(placementId)) {
            notifyATLoadFail("", "oppo: pos_id is empty.");
            return;
        }
        // The SDK and the ad get the application context rather than the one passed in, which may
        // be an Activity.
        final Context appContext = context.getApplicationContext();
        OppoATInitManager.getInstance().initSDK(appContext, serverExtra, new MediationInitCallback() {
            @Override
            public void onSuccess() {
                loadRewardVideo(appContext);
            }

            @Override
            public void onFail(String code) {
                // An init failure is reported with an empty error code and the init code as the
                // message.
                notifyATLoadFail("", code);
            }
        });
    }

    private void setPlacementId(Map<String, Object> serverExtra) {
        placementId = ATInitMediation.getStringFromMap(serverExtra, "pos_id");
    }

    private void loadRewardVideo(Context appContext) {
        RewardVideoAdParams rewardVideoAdParams = new RewardVideoAdParams.Builder()
                .build();

        // placementId must already be set by loadCustomNetworkAd, and the ad is bound to whatever
        // adListener holds at this moment.
        rewardVideoAd = new RewardVideoAd(appContext, placementId, adListener);
        rewardVideoAd.loadAd(rewardVideoAdParams);
    }

    public IRewardVideoAdListener adListener = new IRewardVideoAdListener() {
        @Override
        public void onReward(Object... objects) {
            if (mImpressionListener != null) {
                mImpressionListener.onReward();
            }
        }

        @Override
        public void onAdSuccess() {
            // rewardVideoAd is the instance created in loadRewardVideo, and its eCPM is read at
            // the moment the SDK reports success.
            OppoATInitManager.getInstance().handleAdCacheLoadedCallback(bidding, rewardVideoAd, rewardVideoAd.getECPM(), mBiddingListener, mLoadListener);
        }

        @Override
        public void onAdFailed(String msg) {
        }

        @Override
        public void onLandingPageOpen() {
        }

        @Override
        public void onLandingPageClose() {
        }

        @Override
        public void onAdClick(long playedTime) {
            if (mImpressionListener != null) {
                mImpressionListener.onRewardedVideoAdPlayClicked();
            }
        }

        @Override
        public void onVideoPlayStart() {
            if (mImpressionListener != null) {
                mImpressionListener.onRewardedVideoAdPlayStart();
            }
        }

        @Override
        public void onVideoPlayComplete() {
            if (mImpressionListener != null) {
                mImpressionListener.onRewardedVideoAdPlayEnd();
            }
        }

        @Override
        public void onVideoPlayError(String msg) {
            if (mImpressionListener != null) {
                // The play error message is passed as both the error code and the error message.
                mImpressionListener.onRewardedVideoAdPlayFailed(msg, msg);
            }
        }

        @Override
        public void onVideoPlayClose(long playedTime) {
            if (mImpressionListener != null) {
                mImpressionListener.onRewardedVideoAdClosed();
            }
        }

        // This two-argument overload is the one that reports load failures to the mediation layer.
        @Override
        public void onAdFailed(int code, String msg) {
            notifyATLoadFail(String.valueOf(code), msg);
        }
    };

    @Override
    public void show(Activity activity) {
        if (rewardVideoAd != null) {
            rewardVideoAd.showAd();
        }
    }


    @Override
    public String getNetworkPlacementId() {
        return placementId;
    }

    @Override
    public boolean isAdReady() {
        // False until loadRewardVideo has created the ad; after that, whatever the SDK reports.
        return rewardVideoAd != null && rewardVideoAd.isReady();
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
    public void destory() {
        if (rewardVideoAd != null) {
            rewardVideoAd.destroyAd();
        }
        // The listener reference is cleared only after the ad has been destroyed.
        adListener = null;
    }

    @Override
    public boolean startBiddingRequest(Context context, Map<String, Object> serviceExtras, Map<String, Object> localExtras, ATBiddingListener biddingListener) {
        // The flag must be set before loading, because onAdSuccess reads it when the ad arrives.
        // The method returns true straight away; the outcome arrives later through adListener.
        bidding = true;
        loadCustomNetworkAd(context, serviceExtras, localExtras);
        return true;
    }
}
