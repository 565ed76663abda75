// Stand-in for the UBiX ("UMN") ad SDK: base of each network's init manager (init once, init tracking to the log).
package com.zaltelio.internal;

import android.content.Context;
import android.util.Log;

public abstract class BaseInitManager {
    protected boolean initialized;

    public abstract String getVersion();

    public void initSDK(Context context, BaseAdConfig baseAdConfig) { }

    public abstract void initSDK(Context context, BaseAdConfig baseAdConfig, InitCallback initCallback);

    public boolean isNeedInit(BaseAdConfig baseAdConfig) { return !initialized; }

    public void trackSdkInitStart(BaseAdConfig c) { Log.d("UMN", "init start " + getClass().getSimpleName()); }

    public void trackingAdsInitSucc(BaseAdConfig c) { Log.d("UMN", "init ok " + getClass().getSimpleName()); }

    public void trackRedirectStart(BaseAdConfig c) { }

    public void trackingAdsInitFail(BaseAdConfig c, String code, String msg) { Log.w("UMN", "init failed " + code + " " + msg); }
}
