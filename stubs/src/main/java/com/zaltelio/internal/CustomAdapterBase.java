// Stand-in for the UBiX ("UMN") ad SDK: what every custom-network adapter gets from the SDK: its config, the SDK's load and event
// listeners, logging.
package com.zaltelio.internal;

import android.util.Log;

public abstract class CustomAdapterBase {
    public final String customTag = "UMN-custom-";
    public BaseAdConfig mBaseAdConfig;
    public AdapterLoadListener loadListener;
    public AdapterEventListener eventListener;

    public void showLog(String tag, String msg) { Log.d(tag, msg); }

    public abstract void destory();

    public abstract void show(android.view.ViewGroup container);
}
