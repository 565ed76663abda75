/*
 * Loads and shows a BeiZi splash ad for the mediation layer. loadSplashAd checks appId and slotId
 * and has BeiziInitManager make sure the SDK is up; on success createAd builds a SplashAd. The
 * ad's listener passes load results to loadListener and show, close and click events to
 * eventListener. show draws into the caller's container once an ad exists, and destory cancels the
 * ad. The context given to loadSplashAd is kept and used both to create and to cancel the ad.
 */
package com.zaltelio.network.beizi;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;
import android.view.ViewGroup;

import com.beizi.fusion.AdListener;
import com.beizi.fusion.SplashAd;
import com.zaltelio.adtype.splash.api.UMNSplashParams;
import com.zaltelio.adtype.splash.custom.UMNCustomSplashAdapter;
import com.zaltelio.core.utils.error.ErrorInfo;
import com.zaltelio.internal.BaseAdConfig;
import com.zaltelio.internal.InitCallback;
import com.zaltelio.utils.BaseUtils;

public class BeiziSplashAdapter extends UMNCustomSplashAdapter {
    public SplashAd splashAd;
    public final String tag = customTag + BeiziInitManager.getName();
    /**
     * Requested splash size; stays 0 unless devConfig is a UMNSplashParams.
     */
    public int width;
    public int height;
    public Context context;

    @Override
    public void destory() {
        try {
            if (splashAd != null) {
                splashAd.cancel(context);
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    @Override
    public void loadSplashAd(Context context, BaseAdConfig baseAdConfig) {
        // splashInfo is built first so the early error paths can attach it to their ErrorInfo.
        createSplashInfo(baseAdConfig);
        this.context = context;
        // An empty appId or slotId fails at once with 500302, before the SDK is touched.
        if (TextUtils.isEmpty(baseAdConfig.adSourceConfig.appId) || TextUtils.isEmpty(baseAdConfig.adSourceConfig.slotId)) {
            if (loadListener != null) {
                loadListener.onNoAdError(
                        new ErrorInfo("500302", BeiziInitManager.getName() + "appid或 slotid 为空").setInfo(splashInfo));
            }
            return;
        }
        // Init uses the application context from BaseUtils, while the ad itself uses the context
        // stored above.
        BeiziInitManager.getInstance().initSDK(BaseUtils.getContext(), baseAdConfig, new InitCallback() {
            @Override
            public void onSuccess() {
                createAd(BeiziSplashAdapter.this.context);
            }

            @Override
            public void onError(Throwable error) {

                if (loadListener != null) {
                    // An init failure maps to 500041, with the throwable's message appended.
                    loadListener.onNoAdError(new ErrorInfo("500041", BeiziInitManager.getName() + "初始化失败 " + error.getMessage()).setInfo(splashInfo));
                }
            }
        });
    }

    @Override
    public void show(ViewGroup container) {
        showLog(tag, "prepare show");
        // Called before createAd ran or with no container, it does nothing, and no error reaches
        // any listener.
        if (splashAd == null || container == null) {
            return;
        }
        showLog(tag, "show");
        splashAd.show(container);
    }

    private void createAd(Context context) {
        // Each call replaces any earlier SplashAd, so destory only cancels the latest one.
        splashAd = new SplashAd(context, null, mBaseAdConfig.adSourceConfig.slotId, new AdListener() {

            @Override
            public void onAdLoaded() {
                showLog(tag, "onAdLoaded");

                // With no loadListener, a load is not reported at all, and onAdDataLoaded is not
                // called.
                if (loadListener != null) {
                    // Bidding mode: report the eCPM returned by the network
                    if (mBaseAdConfig.adSourceConfig.bidType == 1) {
                        showLog(tag, "price:" + splashAd.getECPM());
                        splashInfo.setBiddingEcpm(splashAd.getECPM());
                    }

                    onAdDataLoaded();
                    loadListener.onAdCacheSuccess(splashInfo);
                }
            }

            @Override
            public void onAdFailedToLoad(int code) {
                showLog(tag, "onAdFailedToLoad code:" + code);
                // The code is turned into text with a trailing space, so 40001 is reported as
                // "40001 ".
                onAdDataLoadFailed(code + " ", "无返回");
            }

            @Override
            public void onAdShown() {
                showLog(tag, "onAdShown");
                if (eventListener != null) {
                    eventListener.onAdShow(splashInfo);
                }
            }

            @Override
            public void onAdClosed() {
                showLog(tag, " onAdClosed ");
                if (eventListener != null) {
                    eventListener.onAdDismiss(splashInfo);
                }
            }

            @Override
            public void onAdClicked() {
                showLog(tag, "onAdClick");
                if (eventListener != null) {
                    eventListener.onAdClick(splashInfo);
                }
            }

            @Override
            public void onAdTick(long millisUntilFinished) {

            }
        }, 5000L);

        // Any other devConfig leaves width and height at their previous values, which are 0 on the
        // first load.
        if (mBaseAdConfig.devConfig instanceof UMNSplashParams) {
            UMNSplashParams splashParams = (UMNSplashParams) mBaseAdConfig.devConfig;
            width = splashParams.width;
            height = splashParams.height;
            Log.e(tag, "beizi load size width: " + width + "  height" + height);
        }

        splashAd.loadAd(width, height);
    }
}
