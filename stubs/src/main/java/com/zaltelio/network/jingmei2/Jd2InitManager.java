// Stand-in for the UBiX ("UMN") ad SDK's JD (Jingmei) adapter piece that is absent here: the network's init manager (JAD SDK init once).
package com.zaltelio.network.jingmei2;

import android.content.Context;
import com.jd.ad.sdk.JadYunSdk;
import com.zaltelio.internal.BaseAdConfig;
import com.zaltelio.internal.BaseInitManager;
import com.zaltelio.internal.InitCallback;

public class Jd2InitManager extends BaseInitManager {
    private static final Jd2InitManager INSTANCE = new Jd2InitManager();

    public static Jd2InitManager getInstance() { return INSTANCE; }

    public String getName() { return "jingmei2"; }

    @Override
    public String getVersion() { return JadYunSdk.getSDKVersion(); }

    @Override
    public synchronized void initSDK(Context context, BaseAdConfig baseAdConfig, InitCallback initCallback) {
        try {
            if (isNeedInit(baseAdConfig)) {
                trackSdkInitStart(baseAdConfig);
                JadYunSdk.init(context, baseAdConfig.slotConfig.appId);
                initialized = true;
                trackingAdsInitSucc(baseAdConfig);
            }
            if (initCallback != null) initCallback.onSuccess();
        } catch (Throwable e) {
            trackingAdsInitFail(baseAdConfig, "-1", e.getMessage());
            if (initCallback != null) initCallback.onError(e);
        }
    }
}
