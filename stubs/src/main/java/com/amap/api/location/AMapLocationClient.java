// Stand-in for the AMap SDK (location): the device location comes from the system property
// "amap.location" ("latitude,longitude"); without it every request answers "no location"
// (error 12). Answers are posted on the main thread, once or every interval.
package com.amap.api.location;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class AMapLocationClient {
    private final Handler handler = new Handler(Looper.getMainLooper());
    private AMapLocationListener listener;
    private AMapLocationClientOption option = new AMapLocationClientOption();
    private boolean started;

    public AMapLocationClient(Context context) {
    }

    public static void updatePrivacyShow(Context context, boolean isContains, boolean isShow) {
    }

    public static void updatePrivacyAgree(Context context, boolean isAgree) {
    }

    public void setLocationListener(AMapLocationListener listener) { this.listener = listener; }

    public void unRegisterLocationListener(AMapLocationListener listener) {
        if (this.listener == listener) this.listener = null;
    }

    public void setLocationOption(AMapLocationClientOption option) {
        if (option != null) this.option = option;
    }

    public boolean isStarted() { return started; }

    public void startLocation() {
        started = true;
        handler.post(tick);
    }

    public void stopLocation() {
        started = false;
        handler.removeCallbacks(tick);
    }

    public void onDestroy() {
        stopLocation();
        listener = null;
    }

    /**
     * Builds a fresh fix from the system property on each call, unlike AMap, which returns the
     * last cached fix.
     */
    public AMapLocation getLastKnownLocation() {
        return currentLocation();
    }

    private final Runnable tick = new Runnable() {
        @Override
        public void run() {
            if (!started) return;
            AMapLocationListener l = listener;
            if (l != null) l.onLocationChanged(currentLocation());
            if (option.isOnceLocation()) {
                started = false;
            } else {
                handler.postDelayed(this, Math.max(1000, option.getInterval()));
            }
        }
    };

    /** The location named by the setting, or an error fix. */
    public static AMapLocation currentLocation() {
        // Address and city are never filled here, even when needAddress is set, unlike AMap, which
        // fills them for a successful fix.
        AMapLocation location = new AMapLocation("lbs");
        String value = System.getProperty("amap.location", "");
        String[] parts = value.split(",");
        try {
            if (parts.length < 2) throw new NumberFormatException("no location");
            location.setLatitude(Double.parseDouble(parts[0].trim()));
            location.setLongitude(Double.parseDouble(parts[1].trim()));
            location.setTime(System.currentTimeMillis());
            location.setAccuracy(10f);
        } catch (NumberFormatException e) {
            location.setErrorCode(AMapLocation.ERROR_CODE_FAILURE_LOCATION);
            location.setErrorInfo("no location");
        }
        return location;
    }
}
