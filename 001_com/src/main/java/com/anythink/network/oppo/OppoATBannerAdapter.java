/*
 * Loads a heytap mobad banner and exposes it through a FrameLayout container that the adapter
 * owns. loadCustomNetworkAd requires an Activity and reads pos_id plus the requested key_width and
 * key_height. Once OppoATInitManager reports the SDK ready, it posts creation of the BannerAd to
 * the main thread. There the size is adjusted and the container built before loadAd, so onAdReady
 * can move the SDK's view into the container and report the load with the banner's ECPM. Show,
 * click and close events go to the inherited impression listener whenever it is non-null.
 */
package com.anythink.network.oppo;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.anythink.banner.unitgroup.api.CustomBannerAdapter;
import com.anythink.core.api.ATBiddingListener;
import com.anythink.core.api.ATInitMediation;
import com.anythink.core.api.ATSDKUtils;
import com.anythink.core.api.MediationInitCallback;
import com.heytap.msp.mobad.api.ad.BannerAd;
import com.heytap.msp.mobad.api.listener.IBannerAdListener;

import java.util.Map;

public class OppoATBannerAdapter extends CustomBannerAdapter {

    public BannerAd bannerAd;
    public String posId;
    public boolean bidding;
    public static final String TAG = OppoATBannerAdapter.class.getSimpleName();
    /**
     * Requested size in pixels from localExtras, 0 when absent; setupBannerSize overwrites both
     * with the adjusted values.
     */
    public int width = 0, height = 0;

    /**
     * Built once and reused across loads, so its layout params keep the size computed on the first
     * setupBannerSize call.
     */
    public FrameLayout bannerContainer;

    /**
     * Kept in a field so postLoadOnMainThread can attach it to each new BannerAd; destory sets it
     * to null.
     */
    public IBannerAdListener adListener = new IBannerAdListener() {

        @Override
        public void onAdShow() {
            if (mImpressionEventListener != null) {
                mImpressionEventListener.onBannerAdShow();
            }
        }

        @Override
        public void onAdFailed(String msg) {
        }

        @Override
        public void onAdClick() {
            if (mImpressionEventListener != null) {
                mImpressionEventListener.onBannerAdClicked();
            }
        }

        @Override
        public void onAdClose() {
            if (mImpressionEventListener != null) {
                mImpressionEventListener.onBannerAdClose();
            }
        }

        @Override
        public void onAdFailed(int code, String msg) {
            notifyATLoadFail(String.valueOf(code), msg);
        }

        @Override
        public void onAdReady() {

            // The view is detached from any earlier parent first, because Android refuses to add a
            // view that already has a parent to another ViewGroup.
            View adView = bannerAd.getAdView();
            if (adView != null) {
                ViewGroup viewParent = (ViewGroup) adView.getParent();
                if (viewParent != null) {
                    viewParent.removeView(adView);
                }
                bannerContainer.addView(adView);
            }
            if (adView == null) {
                notifyATLoadFail("", "Oppo Banner AdView is null");
                return;
            }
            // Only a non-null view already placed in the container reaches the load report, and
            // the BannerAd itself is the priced object.
            OppoATInitManager.getInstance().handleAdCacheLoadedCallback(bidding, bannerAd, bannerAd.getECPM(), mBiddingListener, mLoadListener);

        }
    };

    @Override
    public View getBannerView() {


        // Null until a load has reached setupBannerSize on the main thread.
        return bannerContainer;
    }

    @Override
    public void loadCustomNetworkAd(final Context context, final Map<String, Object> serverExtras, Map<String, Object> localExtras) {
        // BannerAd is built from an Activity, so any other Context fails the load before the SDK
        // is touched.
        if (!(context instanceof Activity)) {

            notifyATLoadFail("", "oppo: context must be activity");

            return;
        }


        parseRequestParams(serverExtras, localExtras);

        if (TextUtils.isEmpty(posId)) {

            notifyATLoadFail("", "oppo: pos_id is empty.");
            return;
        }


        OppoATInitManager.getInstance().initSDK(context, serverExtras, new MediationInitCallback() {
            @Override
            public void onSuccess() {
                // The cast holds because non-Activity contexts were rejected at the top of
                // loadCustomNetworkAd.
                postLoadOnMainThread((Activity) context);
            }

            @Override
            public void onFail(String msg) {
                notifyATLoadFail("", msg);
            }
        });

    }

    @Override
    public boolean startBiddingRequest(Context context, Map<String, Object> serverExtras, Map<String, Object> localExtras, ATBiddingListener baseAdBiddingListener) {
        bidding = true;
        loadCustomNetworkAd(context, serverExtras, localExtras);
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

        if (bannerAd != null) {
            bannerAd.destroyAd();
        }
        adListener = null;

    }

    private void parseRequestParams(Map<String, Object> mServiceExtras, Map<String, Object> mLocalExtras) {
        posId = ATInitMediation.getStringFromMap(mServiceExtras, "pos_id");
        width = ATInitMediation.getIntFromMap(mLocalExtras, "key_width", 0);
        height = ATInitMediation.getIntFromMap(mLocalExtras, "key_height", 0);
    }

    private void postLoadOnMainThread(final Activity activity) {
        // Creation, sizing and loading all run in this one main-thread task, so the container
        // exists before the SDK can call onAdReady.
        postOnMainThread(new Runnable() {
            @Override
            public void run() {
                bannerAd = new BannerAd(activity, posId);
                bannerAd.setAdListener(adListener);


                setupBannerSize(activity);
                bannerAd.loadAd();
            }
        });
    }

    private void setupBannerSize(Context activity) {

        // Both dp values come from the requested sizes, before width and height are overwritten
        // below.
        int real_width_dp = ATSDKUtils.px2dip(activity, width);
        int real_height_dp = ATSDKUtils.px2dip(activity, height);

        // Width 0 means the full screen width. A width under 300dp is raised to 300dp, so a
        // request that converts to 200dp becomes the pixel size of 300dp.
        if (width == 0) {
            width = activity.getResources().getDisplayMetrics().widthPixels;
        } else if (real_width_dp < 300) {
            width = ATSDKUtils.dip2px(activity, 300);
        }




        // Height has no zero case: a missing height of 0 converts to 0dp and is raised to 57dp
        // like any smaller height.
        if (real_height_dp < 57) {
            height = ATSDKUtils.dip2px(activity, 57);
        }


        // Place the ad in the loaded view.
        // Add the banner to banner holder
        if (bannerContainer == null) {
            bannerContainer = new FrameLayout(activity);
            bannerContainer.setLayoutParams(new ViewGroup.LayoutParams(width, height));
        }
    }
}
