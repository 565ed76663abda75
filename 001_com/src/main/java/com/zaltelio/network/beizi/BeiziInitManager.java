/*
 * Initializes the BeiZi ad SDK through a lazily created singleton, passing it the privacy switches
 * and OAID from SdkConfig. The three-argument initSDK does the work: it picks an OAID, builds a
 * controller whose callbacks read SdkConfig and the oaid field each time BeiZi asks, calls
 * BeiZis.init and sets initialized. Tracking calls bracket the attempt. The optional callback gets
 * onError on any throwable and onSuccess otherwise, even when isNeedInit skipped the init.
 */
package com.zaltelio.network.beizi;

import android.content.Context;
import android.text.TextUtils;

import com.beizi.fusion.BeiZiCustomController;
import com.beizi.fusion.BeiZis;
import com.zaltelio.internal.BaseAdConfig;
import com.zaltelio.internal.BaseInitManager;
import com.zaltelio.internal.CacheUtils;
import com.zaltelio.internal.InitCallback;
import com.zaltelio.internal.SdkConfig;

public class BeiziInitManager extends BaseInitManager {
    /**
     * Empty until initSDK picks a value; getDevOaid reads it on every call rather than copying it.
     */
    public String oaid = "";

    public static BeiziInitManager instance;

    /**
     * Synchronized so that two threads can't each create an instance.
     */
    public static synchronized BeiziInitManager getInstance() {
        if (instance == null) {
            instance = new BeiziInitManager();
        }
        return instance;
    }


    public static String getName() {
        return "beizi";
    }

    @Override
    public String getVersion() {
        try {
            // Any Throwable from the SDK call gives an empty string instead of propagating.
            return BeiZis.getSdkVersion();
        } catch (Throwable e) {
            e.printStackTrace();
            return "";
        }
    }

    @Override
    public synchronized void initSDK(Context context, BaseAdConfig baseAdConfig) {
        // Runs the base-class step, then the full init with a null callback, so no result is
        // reported.
        super.initSDK(context, baseAdConfig);
        initSDK(context, baseAdConfig, null);
    }

    @Override
    public synchronized void initSDK(Context context, BaseAdConfig baseAdConfig, InitCallback initCallback) {
        try {
            // When this is false, init and its tracking are skipped, but a callback still gets
            // onSuccess below.
            if (isNeedInit(baseAdConfig)) {
                trackSdkInitStart(baseAdConfig);

                // Prefer the OAID supplied by the host app, otherwise use the cached one
                if (!TextUtils.isEmpty(SdkConfig.customOaid)) {
                    oaid = SdkConfig.customOaid;
                } else {
                    oaid = CacheUtils.getString("oaid");
                }

                BeiZiCustomController beiZiCustomController = new BeiZiCustomController() {

                    @Override
                    public boolean isCanUsePhoneState() {
                        return SdkConfig.canUsePhoneState;
                    }

                    @Override
                    public boolean isCanUseOaid() {
                        return SdkConfig.canUseOaid;
                    }

                    @Override
                    public String getDevOaid() {
                        // If neither the host value nor the cache gave an OAID, the SDK's default
                        // is used.
                        if (!TextUtils.isEmpty(oaid)) {
                            return oaid;
                        } else {
                            return super.getDevOaid();
                        }
                    }

                    @Override
                    public boolean isCanUseLocation() {
                        return SdkConfig.canUseLocation;
                    }

                    @Override
                    public boolean isCanUseWifiState() {
                        return SdkConfig.canUseWifiState;
                    }

                    @Override
                    public boolean isCanUseAppList() {
                        return SdkConfig.canUseAppList;
                    }

                    @Override
                    public String getOaidVersion() {
                        return super.getOaidVersion();
                    }

                    @Override
                    public boolean isCanUseGaid() {
                        return super.isCanUseGaid();
                    }
                };

                // The form that takes an OAID is used only when one is non-empty.
                if (!TextUtils.isEmpty(oaid)) {
                    BeiZis.init(context.getApplicationContext(),
                            baseAdConfig.adSourceConfig.appId, beiZiCustomController, null, oaid);
                } else {
                    BeiZis.init(context.getApplicationContext(),
                            baseAdConfig.adSourceConfig.appId, beiZiCustomController);
                }
                BeiZis.setSupportPersonalized(SdkConfig.supportPersonalized);
                initialized = true;

                trackingAdsInitSucc(baseAdConfig);
            }
        } catch (Throwable e) {
            // A failure reports code -1, calls onError and returns early, so onSuccess is never
            // also called.
            trackingAdsInitFail(baseAdConfig, "-1", e.getMessage());
            e.printStackTrace();

            if (initCallback != null) {
                initCallback.onError(e);
            }
            return;
        }

        if (initCallback != null) {
            // trackRedirectStart runs only when there is a callback; exceptions from the callback
            // are logged, not sent to onError.
            try {
                trackRedirectStart(baseAdConfig);
                initCallback.onSuccess();
            } catch (Throwable e) {
                e.printStackTrace();
            }
        }
    }
}
