// Stand-in for the scan SDK (bqcscanservice / mascanengine): the scan service: keeps its settings and the engines
// registered per scan type; there is no camera here, so no frames are ever recognized.
package com.alipay.mobile.bqcscanservice.impl;

import android.graphics.Point;
import android.graphics.Rect;
import android.hardware.Camera;
import android.os.Bundle;
import android.view.SurfaceView;
import android.view.TextureView;

import com.alipay.mobile.bqcscanservice.BQCCameraParam;
import com.alipay.mobile.bqcscanservice.BQCScanEngine;
import com.alipay.mobile.bqcscanservice.CameraHandler;
import com.alipay.mobile.bqcscanservice.MPaasScanService;

import java.util.HashMap;
import java.util.Map;

public class MPaasScanServiceImpl implements MPaasScanService {
    private final CameraHandler cameraHandler = new CameraHandler();
    private final Map<String, Object> parameters = new HashMap<>();
    private final Map<String, BQCScanEngine.EngineCallback> engines = new HashMap<>();
    private Point mPreviewViewSize;
    private Rect scanRegion;
    private Rect focusArea;
    private boolean scanEnable;
    private boolean torchOn;
    private int zoom;
    private String scanType;
    private BQCCameraParam.MaEngineType engineType = BQCCameraParam.MaEngineType.DEFAULT;

    @Override public void serviceInit(Bundle bundle) { }

    @Override public void serviceOut(Bundle bundle) {
        scanEnable = false;
        engines.clear();
    }

    @Override public void setServiceParameters(Map<String, ?> params) {
        if (params != null) parameters.putAll(params);
    }

    @Override public CameraHandler getCameraHandler() { return cameraHandler; }

    @Override public Camera getCamera() { return null; }

    /**
     * Display, focus area, torch and zoom are only recorded here, whereas the real service applies
     * them to the open camera. The engine class passed to regScanEngine is never created here, and
     * only its callback is kept.
     */
    @Override public void setDisplay(TextureView view) { }

    @Override public void setDisplay(SurfaceView view) { }

    @Override public void setScanRegion(Rect rect) { scanRegion = rect; }

    @Override public void setScanRegion(Rect rect, Point displaySize) {
        scanRegion = rect;
        mPreviewViewSize = displaySize;
    }

    @Override public void setFocusArea(Rect rect) { focusArea = rect; }

    @Override public void setScanEnable(boolean enable) { scanEnable = enable; }

    @Override public boolean isScanEnable() { return scanEnable; }

    @Override public void setTorch(boolean on) { torchOn = on; }

    @Override public boolean isTorchOn() { return torchOn; }

    @Override public void setZoom(int zoom) { this.zoom = zoom; }

    @Override public void setScanType(String scanType, BQCCameraParam.MaEngineType engineType) {
        this.scanType = scanType;
        this.engineType = engineType;
    }

    @Override public boolean regScanEngine(String scanType, Class<? extends BQCScanEngine> engineClass,
                                           BQCScanEngine.EngineCallback callback) {
        engines.put(scanType, callback);
        return true;
    }
}
