// Stand-in for the Taku (TopOn) mediation SDK: base of a splash network adapter (loaded by class name from the unit config).
package com.anythink.splashad.unitgroup.api;

import android.app.Activity;
import android.view.ViewGroup;
import com.anythink.core.api.ATBaseAdAdapter;

public abstract class CustomSplashAdapter extends ATBaseAdAdapter {
    protected CustomSplashEventListener mImpressionListener;
    protected int mFetchAdTimeout = 5000;

    public void setFetchAdTimeout(int ms) { mFetchAdTimeout = ms; }

    /** Called by the SDK: shows the loaded ad and routes its events to the listener. */
    public void internalShow(Activity activity, ViewGroup container, CustomSplashEventListener listener) {
        mImpressionListener = listener;
        show(activity, container);
    }

    public abstract boolean isAdReady();

    public abstract void show(Activity activity, ViewGroup container);
}
