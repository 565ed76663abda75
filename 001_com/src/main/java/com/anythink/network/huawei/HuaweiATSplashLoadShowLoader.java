/*
 * Loads a Huawei splash ad with a SplashView that fetches the ad itself, then adds that same view
 * to the caller's container on show. loadCustomNetworkAd checks the ad id and context, initializes
 * the SDK, and on success loadSplashView builds the listeners, resolves orientation and calls
 * load. Load results reach loadListener, and click and dismiss events reach the
 * splashEventListener set in show. The impression is reported by a one-shot pre-draw listener when
 * the attached view first draws, guarded by showNotified. The dismissed flag keeps dismiss reports
 * to one.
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
import android.view.ViewTreeObserver;

import com.anythink.core.api.ATCustomLoadListener;
import com.anythink.core.api.ATInitMediation;
import com.anythink.core.api.MediationInitCallback;
import com.anythink.splashad.unitgroup.api.CustomSplashEventListener;
import com.huawei.hms.ads.AdParam;
import com.huawei.hms.ads.BiddingInfo;
import com.huawei.hms.ads.splash.SplashAdDisplayListener;
import com.huawei.hms.ads.splash.SplashView;

import java.util.Map;

public class HuaweiATSplashLoadShowLoader extends HuaweiATSplashBaseLoader {

    public static final String TAG = "HuaweiATSplashLoadShowLoader";
    public String placementId;
    public SplashView splashView;
    public SplashView.SplashAdLoadListener splashLoadListener;
    public SplashAdDisplayListener displayListener;
    /**
     * Checked in onAdDismissed so the SDK's dismissal and the click-triggered one together produce
     * a single report.
     */
    public boolean dismissed;
    /**
     * Set on the first pre-draw report and never reset, so onSplashAdShow fires at most once per
     * instance.
     */
    public boolean showNotified = false;

    public HuaweiATSplashLoadShowLoader(ATCustomLoadListener loadListener) {
        super(loadListener);
    }

    // Returns 0 for landscape, 1 otherwise
    public static int getOrientation(Context context) {
        return context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE ? 0 :
                1;
    }

    /**
     * Both listeners are built before the view exists so the display listener can be set before
     * load starts. Orientation follows the same key precedence as the cache loader: the first
     * present key wins even when its value is neither 1 nor 2.
     */
    private void loadSplashView(final Context context, final Map<String, Object> serviceExtras, final Map<String, Object> localExtras) {
        splashLoadListener = new SplashView.SplashAdLoadListener() {
            @Override
            public void onAdDismissed() {
                if (!dismissed) {
                    dismissed = true;
                    if (splashEventListener != null) {
                        splashEventListener.onSplashAdDismiss();
                    }
                }
            }

            @Override
            public void onAdFailedToLoad(int errorCode) {
                failLoad2(String.valueOf(errorCode), "");
            }

            @Override
            public void onAdLoaded() {
                // BiddingInfo is passed only when bidding was requested and the view reports
                // loaded; otherwise null.
                BiddingInfo biddingInfo = biddingRequested && splashView != null && splashView.isLoaded() ? splashView.getBiddingInfo() : null;
                HuaweiATInitManager.getInstance().notifyLoadSucceed(splashView, biddingRequested, biddingInfo, loadListener, biddingListener);
            }
        };
        displayListener = new SplashAdDisplayListener() {
            // Left empty because the impression is reported from the pre-draw listener instead.
            @Override
            public void onAdShowed() {

            }

            @Override
            public void onAdClick() {
                if (splashEventListener != null) {
                    splashEventListener.onSplashAdClicked();
                }

                // Report dismissal shortly after a click
                new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (splashLoadListener != null) {
                            splashLoadListener.onAdDismissed();
                        }
                    }
                }, 500);
            }
        };
        splashView = new SplashView(context);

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

        String slotId = placementId;
        int orient = orientation;
        splashView.setAudioFocusType(1);
        splashView.setAdDisplayListener(displayListener);
        AdParam adParam = HuaweiATInitManager.getInstance().createAdParam(biddingRequested, placementId, localExtras, serviceExtras);
        // Loading starts at once, and the outcome arrives on splashLoadListener.
        splashView.load(slotId, orient, adParam, splashLoadListener);
    }

    /**
     * Forwards to failLoad unchanged; the load listener uses it for SDK failure codes.
     */
    private void failLoad2(String code, String msg) {
        failLoad(code, msg);
    }


    @Override
    public void loadCustomNetworkAd(final Context context, final Map<String, Object> serviceExtras, final Map<String, Object> localExtras) {
        placementId = ATInitMediation.getStringFromMap(serviceExtras, "ad_id");
        if (TextUtils.isEmpty(placementId) || context == null) {
            failLoad("", context == null ? "context is null." : "AdId is empty.");
            return;
        }

        // Unlike the cache loader there is no Activity check here, so any non-null context reaches
        // SDK init.
        HuaweiATInitManager.getInstance().initSDK(context, serviceExtras, new MediationInitCallback() {
            @Override
            public void onSuccess() {
                loadSplashView(context, serviceExtras, localExtras);
            }

            @Override
            public void onFail(String message) {
                failLoad("", message);
            }
        });
    }

    /**
     * One-shot: on the first pre-draw it removes itself and reports the show once. Returning false
     * cancels that drawing pass, and a later pass draws the view.
     */
    private void addPreDrawListener() {

        if (splashView != null) {
            splashView.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
                @Override
                public boolean onPreDraw() {
                    try {
                        if (splashView != null) {
                            splashView.getViewTreeObserver().removeOnPreDrawListener(this);
                        }
                    } catch (Throwable e) {
                        e.printStackTrace();
                    }
                    if (splashEventListener != null && !showNotified) {
                        showNotified = true;
                        splashEventListener.onSplashAdShow();
                    }
                    return false;
                }
            });
        }
    }

    @Override
    public String getNetworkPlacementId() {
        return placementId;
    }

    @Override
    public boolean isAdReady() {
        // False after destory clears splashView and while the SDK is still loading.
        return splashView != null && splashView.isLoaded();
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
                splashView.pauseView();
                splashView.destroyView();
                splashView.removeAllViews();
            } catch (Throwable e) {

            } finally {
                splashView = null;
            }
        }
    }

    @Override
    public void show(Activity activity, ViewGroup container, CustomSplashEventListener splashEventListener) {

        this.splashEventListener = splashEventListener;
        // A missing view or container returns without any show-failure callback.
        if (splashView == null || container == null) {
            return;
        }

        // Registered before the view is attached so its first pre-draw after entering the
        // hierarchy is caught.
        addPreDrawListener();
        container.setVisibility(View.VISIBLE);
        container.addView(splashView);
    }
}
