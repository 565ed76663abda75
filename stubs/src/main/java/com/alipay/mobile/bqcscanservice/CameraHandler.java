// Stand-in for the scan SDK (bqcscanservice / mascanengine): opens and closes the camera. There is no camera on this
// host: opening reports CameraOpenError to the callback (the album path still works).
package com.alipay.mobile.bqcscanservice;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.Map;

public class CameraHandler {
    private final Handler handler = new Handler(Looper.getMainLooper());
    private BQCScanCallback callback;
    private boolean surfaceAvailable;
    private long pcode;

    public void init(Context context, BQCScanCallback callback) {
        this.callback = callback;
    }

    /** The app tells the handler that its preview surface is ready (the callback told the app first). */
    public void onSurfaceViewAvailable() {
        surfaceAvailable = true;
    }

    public void configAndOpenCamera(Map<String, Object> params) {
        final BQCScanCallback cb = callback;
        final long code = ++pcode;
        if (cb == null) return;
        handler.post(() -> {
            cb.onParametersSetted(code);
            cb.onPreOpenCamera();
            cb.onError(new BQCScanError(BQCScanError.ErrorType.CameraOpenError, "no camera on this device"));
        });
    }

    public void closeCamera() {
        final BQCScanCallback cb = callback;
        if (cb != null) handler.post(cb::onCameraClose);
    }

    public void release(long pcode) {
        callback = null;
        surfaceAvailable = false;
    }
}
