// Stand-in for the scan SDK (bqcscanservice / mascanengine): the scan service.
package com.alipay.mobile.bqcscanservice;

import android.graphics.Point;
import android.graphics.Rect;
import android.hardware.Camera;
import android.os.Bundle;
import android.view.SurfaceView;
import android.view.TextureView;

import java.util.Map;

public interface MPaasScanService {
    void serviceInit(Bundle bundle);

    void serviceOut(Bundle bundle);

    void setServiceParameters(Map<String, ?> params);

    CameraHandler getCameraHandler();

    Camera getCamera();

    void setDisplay(TextureView view);

    void setDisplay(SurfaceView view);

    void setScanRegion(Rect rect);

    void setScanRegion(Rect rect, Point displaySize);

    void setFocusArea(Rect rect);

    void setScanEnable(boolean enable);

    boolean isScanEnable();

    void setTorch(boolean on);

    boolean isTorchOn();

    void setZoom(int zoom);

    void setScanType(String scanType, BQCCameraParam.MaEngineType engineType);

    boolean regScanEngine(String scanType, Class<? extends BQCScanEngine> engineClass, BQCScanEngine.EngineCallback callback);
}
