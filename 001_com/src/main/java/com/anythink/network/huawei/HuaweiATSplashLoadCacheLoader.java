/*
 * Loads a Huawei splash ad ahead of time with SplashAd, then attaches its SplashView to a caller's
 * container when shown. loadCustomNetworkAd checks the ad id and context and requires an Activity.
 * It then initializes the SDK through HuaweiATInitManager, and on success loadSplashAd sets
 * orientation, ad parameters and listeners and starts loading. Load results reach loadListener
 * through notifyLoadSucceed or failLoad, while display events reach the splashEventListener passed
 * to show. The dismissed and showFailed flags let notifyDismissed and notifyShowFailed report at
 * most once per instance, and destory drops listeners and tears down the view.
 */
package com.anythink.network.huawei;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;

import com.anythink.core.api.ATCustomLoadListener;
import com.anythink.core.api.ATInitMediation;
import com.anythink.core.api.ErrorCode;
import com.anythink.core.api.MediationInitCallback;
import com.anythink.splashad.unitgroup.api.CustomSplashEventListener;
import com.huawei.hms.ads.AdParam;
import com.huawei.hms.ads.BiddingInfo;
import com.huawei.hms.ads.splash.SplashAd;
import com.huawei.hms.ads.splash.SplashAdDisplayListener;
import com.huawei.hms.ads.splash.SplashView;
import com.huawei.hms.ads.splash.listener.SplashListener;
import com.huawei.hms.ads.splash.listener.SplashLoadListener;

import java.util.Map;

public class HuaweiATSplashLoadCacheLoader extends HuaweiATSplashBaseLoader {

    public static final String TAG = "HuaweiATSplashLoadCacheLoader";
    /**
     * Created anew by each loadSplashAd and cleared by destory; isAdReady and show both depend on
     * it being non-null.
     */
    public SplashAd splashAd;
    public String placementId;
    /**
     * Set by the first notifyDismissed and never reset, so later dismiss events on this instance
     * are ignored.
     */
    public boolean dismissed = false;
    /**
     * Set by the first notifyShowFailed and never reset; onAdError does not consult it.
     */
    public boolean showFailed = false;
    public SplashLoadListener splashLoadListener;
    public SplashAdDisplayListener displayListener;
    public SplashView splashView;

    public HuaweiATSplashLoadCacheLoader(ATCustomLoadListener loadListener) {
        super(loadListener);
    }

    // Returns 0 for landscape, 1 otherwise
    public static int getOrientation(Context context) {
        return context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE ? 0 :
                1;
    }

    /**
     * Runs only after SDK init succeeds. Orientation precedence is huawei_splash_orientation in
     * localExtras, then ad_orientation, then orientation in serviceExtras, then the device
     * configuration. Only the first key present is consulted: with huawei_splash_orientation=3 and
     * ad_orientation=2, the value 3 matches neither branch and the starting value stays.
     */
    private void loadSplashAd(final Context context, final Map<String, Object> serviceExtras, final Map<String, Object> localExtras) {
        splashAd = new SplashAd(context);

        // Extras use 1 = portrait, 2 = landscape; the ad takes 1 = portrait, 0 = landscape
        int orientation = Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2 ? 14 : 1;
        if (localExtras.containsKey("huawei_splash_orientation")) {
            int extraOrientation = ATInitMediation.getIntFromMap(localExtras, "huawei_splash_orientation");
            if (extraOrientation == 1) {
                orientation = 1;
            } else if (extraOrientation == 2) {
                orientation = 0;
            }
        } else if (localExtras.containsKey("ad_orientation")) {
            int extraOrientation = ATInitMediation.getIntFromMap(localExtras, "ad_orientation");
            if (extraOrientation == 1) {
                orientation = 1;
            } else if (extraOrientation == 2) {
                orientation = 0;
            }
        } else if (serviceExtras.containsKey("orientation")) {
            int extraOrientation = ATInitMediation.getIntFromMap(serviceExtras, "orientation");

            if (extraOrientation == 1) {
                orientation = 1;
            } else if (extraOrientation == 2) {
                orientation = 0;
            }
        } else {
            orientation = getOrientation(context);
        }

        final String slotId = placementId;
        final int orient = orientation;
        splashAd.setAudioFocusType(1);
        // Ad parameters are built by the init manager from the bidding flag, the placement id and
        // both extras maps.
        AdParam adParam = HuaweiATInitManager.getInstance().createAdParam(biddingRequested, placementId, localExtras, serviceExtras);
        splashAd.setAdParam(slotId, orient, adParam);
        // Covers display-time events: dismissal goes through notifyDismissed so it is reported
        // once, and a display error becomes a 4006 show failure carrying the SDK code.
        splashAd.setSplashListener(new SplashListener() {
            @Override
            public void onAdDismissed() {
                notifyDismissed();
            }

            @Override
            public void onAdError(int errorCode) {
                if (splashEventListener != null) {
                    splashEventListener.onSplashAdShowFail(ErrorCode.getErrorCode("4006", String.valueOf(errorCode), "splash ad show error"));
                }
            }

            @Override
            public void onAdShowStart() {

            }
        });

        // Kept in a field so destory can drop the reference. A failure passes the numeric code to
        // failLoad as a string; a success hands the ad to notifyLoadSucceed with both listeners.
        splashLoadListener = new SplashLoadListener() {
            @Override
            public void onAdFailed(int errorCode) {
                failLoad(String.valueOf(errorCode), "");
            }

            @Override
            public void onAdLoaded() {
                // BiddingInfo is read only when bidding was requested and the ad still reports
                // loaded; otherwise null is passed.
                BiddingInfo biddingInfo = biddingRequested && splashAd != null && splashAd.isLoaded() ? splashAd.getBiddingInfo() : null;
                HuaweiATInitManager.getInstance().notifyLoadSucceed(splashAd, biddingRequested, biddingInfo, loadListener, biddingListener);
            }
        };

        splashAd.loadAd(splashLoadListener);
    }
    @Override
    public String getNetworkPlacementId() {
        return placementId;
    }

    @Override
    public boolean isAdReady() {
        // False after destory, because that clears splashAd, and false while the SDK has not
        // finished loading.
        return splashAd != null && splashAd.isLoaded();
    }

    @Override
    public void destory() {
        splashLoadListener = null;
        displayListener = null;
        splashEventListener = null;
        loadListener = null;

        if (splashView != null) {
            try {
                splashView.setSplashLoadListener(null);
                splashView.setAdDisplayListener(null);
                splashView.destroyView();
                splashView.removeAllViews();
            } catch (Throwable e) {

            } finally {
                splashView = null;
            }
        }
        if (splashAd != null) {
            splashAd.setSplashListener(null);
            splashAd = null;
        }
    }

    @Override
    public void loadCustomNetworkAd(final Context context, final Map<String, Object> serviceExtras, final Map<String, Object> localExtras) {
        // ad_id from serviceExtras is the slot id; an empty id or null context fails at once,
        // before any SDK init.
        placementId = ATInitMediation.getStringFromMap(serviceExtras, "ad_id");
        if (TextUtils.isEmpty(placementId) || context == null) {
            failLoad("", context == null ? "context is null." : "AdId is empty.");
            return;
        }

        // Any non-Activity context fails with a message and never reaches SDK init.
        if (context instanceof Activity) {
            HuaweiATInitManager.getInstance().initSDK(context, serviceExtras, new MediationInitCallback() {
                @Override
                public void onSuccess() {
                    loadSplashAd(context, serviceExtras, localExtras);
                }

                @Override
                public void onFail(String message) {
                    failLoad("", message);
                }
            });
        } else {
            failLoad("", "context must be activity.");
        }
    }

    @Override
    public void show(Activity activity, ViewGroup container, CustomSplashEventListener splashEventListener) {
        // Stored before the checks so notifyShowFailed can reach the new listener.
        this.splashEventListener = splashEventListener;

        if (splashAd == null || container == null) {
            notifyShowFailed("splashAd or container is null.");
            return;
        }

        // The view comes from the loaded ad; without it there is nothing to attach.
        splashView = splashAd.getSplashView();
        if (splashView == null) {
            notifyShowFailed("splashView is null.");
            return;
        }

        displayListener = new SplashAdDisplayListener() {
            @Override
            public void onAdShowed() {
                if (HuaweiATSplashLoadCacheLoader.this.splashEventListener != null) {
                    HuaweiATSplashLoadCacheLoader.this.splashEventListener.onSplashAdShow();
                }
            }

            @Override
            public void onAdClick() {
                if (HuaweiATSplashLoadCacheLoader.this.splashEventListener != null) {
                    HuaweiATSplashLoadCacheLoader.this.splashEventListener.onSplashAdClicked();
                }
                // Report dismissal shortly after a click
                new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        notifyDismissed();
                    }
                }, 500);
            }
        };
        splashView.setAdDisplayListener(displayListener);
        // The view is attached to a visible container before showAd starts the display.
        container.setVisibility(View.VISIBLE);
        container.addView(splashView);
        splashAd.showAd(false);
    }

    private void notifyDismissed() {
        if (dismissed) {
            return;
        }
        dismissed = true;
        if (splashEventListener != null) {
            splashEventListener.onSplashAdDismiss();
        }
    }

    private void notifyShowFailed(String failedMsg) {
        if (showFailed) {
            return;
        }
        showFailed = true;
        if (splashEventListener != null) {
            // Uses code 4006 with an empty platform code and the local reason.
            splashEventListener.onSplashAdShowFail(ErrorCode.getErrorCode("4006", "", failedMsg));
        }
    }

}
