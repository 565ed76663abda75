/*
 * Declares what a render component offers its host: creating its View, lifecycle and visibility
 * callbacks, control of the rendering surface and its size, clearing and recovering engine and
 * image caches, performance and first-screen metrics, and listeners for gestures, overscroll,
 * surface textures and first frames. The nested interfaces are the callback shapes passed into
 * these methods.
 */
package com.taobao.android.weex_framework.ui;

import android.content.Context;
import android.view.MotionEvent;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.taobao.android.weex.WeexExternalEvent;
import com.taobao.android.weex.WeexExternalEventCheckException;
import com.taobao.android.weex.WeexInstanceImpl;
import com.taobao.android.weex_framework.common.SurfaceTextureWrapper;
import com.taobao.android.weex_framework.listeners.IWeexUiDisplayListener;
import com.taobao.android.weex_framework.listeners.IWeexUnicornListener;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public interface IRenderComponent {

    void setWeexUnicornListener(IWeexUnicornListener unicornListener);

    /**
     * Implementations may reject an event by throwing the checked WeexExternalEventCheckException,
     * which callers must handle.
     */
    void dispatchExternalEvent(@NonNull WeexExternalEvent event) throws WeexExternalEventCheckException;

    View onCreateView();

    void onPause();

    void onResume();

    void onDestroyView();

    void onTrimMemory(int level);

    void onAttach(@NonNull Context context, WeexInstanceImpl instanceImpl);

    void onStart();

    void onStop();

    void onDetach();

    void onActivityCreated();

    void onViewAppear();

    void onViewDisappear();

    void forceBeginFrame();

    long getUnicornEngineId();

    void setOnSurfaceTextureListener(SurfaceTextureListener listener);

    void invokeMethod(@NonNull String method, @Nullable Object args);

    void setRenderSurfaceSize(int width, int height);

    void removeOnFirstFrameRenderedListener(@NonNull IWeexUiDisplayListener listener);

    void regsiterFonts(HashMap<String, String> fonts);

    void clearEngineCache();

    void recoverEngineCache();

    void clearImageCache();

    void recoverImages();

    void addOnFirstFrameRenderedListener(IWeexUiDisplayListener callback);

    void onPreRendering(int width, int height);

    void onScreenRendering();

    void offScreenRendering();

    String getEngineTimeline(int time);

    int getAverageFPS();

    HashMap<String, String> getPerformanceInfo(int flag);

    long getFirstScreenTimeStamp(int flag);

    long getFirstScreenAreaCoverage(int flag);

    HashMap<String, Long> getFirstScreenTimeInfo(int flag);

    HashMap<String, String> getFirstScreenInfo(int flag);

    int forcePreRender();

    void invalidGlContext();

    void invalidRenderSurface();

    void validRenderSurface();

    /**
     * GestureStateListener is the callback type that GestureConsumptionTouchListener implements
     * and relays, and the parameter may be null.
     */
    void setEventConsumptionMode(boolean isOpen, @Nullable GestureStateListener listener, GestureEventListener eventListener);

    void updateScreenSize(float width, float height);

    void updateViewport();

    void convertToTextureView();

    void convertToSurfaceView();

    void refreshPixelCheckTime();

    /**
     * Takes the instance id as an int, while GestureEventListener reports it as a String.
     */
    Map<String, String> checkPlatformViewWhiteScreen(int instanceId);

    void stopPixelCheck();

    String getScreenshotPixelCheckInfo();

    void showRecoverSurface();

    void setOnOverscrollListener(OverscrollListener overscrollListener);

    void setSplashView(ISplashView splashView);

    interface GestureEventListener {
        void gestureResult(boolean consume, String instanceId);
    }

    interface OverscrollListener {
        void onOverscroll(double distanceX, double distanceY, String orientation, JSONObject direction);
    }

    /**
     * Receives a SurfaceTextureWrapper at creation, on each available frame and at destruction.
     */
    interface SurfaceTextureListener {
        void onSurfaceTextureCreated(SurfaceTextureWrapper surfaceTextureWrapper);

        void onFrameAvailable(SurfaceTextureWrapper surfaceTextureWrapper);

        void onSurfaceTextureDestroyed(SurfaceTextureWrapper surfaceTextureWrapper);
    }
}
