// Stand-in for the scan SDK (bqcscanservice / mascanengine): camera and service events.
package com.alipay.mobile.bqcscanservice;

public interface BQCScanCallback {
    void onParametersSetted(long pcode);

    void onSurfaceAvaliable();

    void onPreOpenCamera();

    void onCameraOpened();

    void onCameraReady();

    void onStartingPreview();

    void onPreviewFrameShow();

    void onSetEnable();

    void onCameraFrameRecognized(boolean recognized, long duration);

    void onEngineLoadSuccess();

    void onSurfaceUpdated();

    void onCameraClose();

    void onError(BQCScanError error);

    void onCameraAutoFocus(boolean success);

    void onCameraManualFocusResult(boolean success);

    void onCameraParametersSetFailed();

    void onOuterEnvDetected(boolean shouldShow);
}
