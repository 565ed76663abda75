/*
 * Lets a render host drive a FlutterActivityAndFragmentDelegate without a Fragment, with this
 * class acting as the delegate's Host. Options go into a Bundle, built by
 * CachedEngineComponentBuilder or passed to setArguments, and the Host getters read them back. The
 * delegate exists only from onAttach to onDetach, so nearly every method forwards to the delegate
 * or its engine and does nothing, or returns a fallback, while either is null. A native
 * render-context pointer is stored separately, read under this object's monitor and destroyed in
 * onDetach. Display callbacks go to the Activity and to registered listeners, and external events
 * are checked for start, update and end order.
 */
package io.unicorn.embedding.android;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.lifecycle.Lifecycle;

import com.taobao.android.weex.WeexExternalEvent;
import com.taobao.android.weex.WeexExternalEventCheckException;
import com.taobao.android.weex.WeexExternalEventType;
import com.taobao.android.weex.WeexInstanceImpl;
import com.taobao.android.weex_framework.listeners.IWeexUiDisplayListener;
import com.taobao.android.weex_framework.listeners.IWeexUnicornListener;
import com.taobao.android.weex_framework.ui.GestureStateListener;
import com.taobao.android.weex_framework.ui.IRenderComponent;
import com.taobao.android.weex_framework.ui.ISplashView;

import io.unicorn.Log;
import io.unicorn.adapter.muise.UnicornMuiseJNI;
import io.unicorn.embedding.engine.FlutterEngine;
import io.unicorn.embedding.engine.FlutterShellArgs;
import io.unicorn.embedding.engine.renderer.FlutterUiDisplayListener;
import io.unicorn.plugin.platform.WeexPlatformView;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public class UnicornComponent implements FlutterActivityAndFragmentDelegate.Host, IUnicornComponent, IRenderComponent {
    private static final String TAG = "UnicornComponent";
    /**
     * Bundle keys that createArgs writes and the Host getters below read back; values must
     * round-trip by these exact names.
     */
    private static final String ARG_CACHED_ENGINE_ID = "cached_engine_id";
    private static final String ARG_DESTROY_ENGINE_WITH_FRAGMENT = "destroy_engine_with_fragment";
    private static final String ARG_FLUTTERVIEW_RENDER_MODE = "flutterview_render_mode";
    private static final String ARG_FLUTTERVIEW_TRANSPARENCY_MODE = "flutterview_transparency_mode";
    protected static final String ARG_FLUTTER_INITIALIZATION_ARGS = "initialization_args";
    private static final String ARG_SHOULD_ATTACH_ENGINE_TO_ACTIVITY = "should_attach_engine_to_activity";

    /**
     * Created in onAttach, then released and set to null in onDetach; null outside that window,
     * which is why most methods check it first.
     */
    private FlutterActivityAndFragmentDelegate delegate;
    /**
     * A HashSet, so a listener added twice is notified once and removed with a single call.
     */
    private final Set<IWeexUiDisplayListener> mWeexUiDisplayListeners = new HashSet<IWeexUiDisplayListener>();
    /**
     * Set in onAttach; onCreateView reads its instance config, so onAttach must run before
     * onCreateView.
     */
    private WeexInstanceImpl mInstance;
    /**
     * Zero means no native render context; onDetach and the info queries read and clear it inside
     * synchronized(this).
     */
    private long mCtxNativePtr;

    /**
     * True between an accepted START and the END or CANCEL that closes it; dispatchExternalEvent
     * uses it to reject out-of-order events.
     */
    private boolean mExternalEventIsStart = false;
    /**
     * Starts empty, so a component built without the builder still gets each getter's default
     * rather than a missing bundle.
     */
    private Bundle args = new Bundle();
    /**
     * Read by provideSplashScreen only when the Activity does not supply its own splash screen.
     */
    private SplashScreen splashScreen = null;
    private final Context context;
    /**
     * The builder never writes this key, so it is present only when a caller puts it in a bundle
     * given to setArguments.
     */
    private static final String ARG_ENABLE_STATE_RESTORATION = "enable_state_restoration";

    /**
     * getActivity returns this context only when it is an Activity, so Activity-based callbacks
     * are skipped for other contexts.
     */
    public UnicornComponent(@NonNull Context context) {
        this.context = context;
    }

    /**
     * Collects options for a component that uses a cached engine and turns them into the argument
     * Bundle; instances come only from withCachedEngine.
     */
    public static class CachedEngineComponentBuilder{
        private final String engineId;
        /**
         * Defaults: engine kept on detach, surface rendering, opaque, engine attached to the
         * Activity, no splash and no shell args.
         */
        private boolean destroyEngineWithFragment = false;
        private RenderMode renderMode = RenderMode.surface;
        private TransparencyMode transparencyMode = TransparencyMode.opaque;
        private boolean shouldAttachEngineToActivity = true;
        private SplashScreen splashScreen = null;
        private FlutterShellArgs shellArgs = null;

        private CachedEngineComponentBuilder(@NonNull String engineId) {
            this.engineId = engineId;
        }

        @NonNull
        public CachedEngineComponentBuilder flutterShellArgs(@NonNull FlutterShellArgs shellArgs) {
            this.shellArgs = shellArgs;
            return this;
        }

        @NonNull
        public CachedEngineComponentBuilder destroyEngineWithComponent(boolean destroyEngineWithFragment) {
            this.destroyEngineWithFragment = destroyEngineWithFragment;
            return this;
        }

        @NonNull
        public CachedEngineComponentBuilder renderMode(@NonNull RenderMode renderMode) {
            this.renderMode = renderMode;
            return this;
        }

        @NonNull
        public CachedEngineComponentBuilder transparencyMode(@NonNull TransparencyMode transparencyMode) {
            this.transparencyMode = transparencyMode;
            return this;
        }

        @NonNull
        public CachedEngineComponentBuilder shouldAttachEngineToActivity(boolean shouldAttachEngineToActivity) {
            this.shouldAttachEngineToActivity = shouldAttachEngineToActivity;
            return this;
        }

        @NonNull
        public CachedEngineComponentBuilder splash(SplashScreen splashScreen) {
            this.splashScreen = splashScreen;
            return this;
        }

        @NonNull
        public Bundle createArgs(){
            Bundle args = new Bundle();
            args.putString(ARG_CACHED_ENGINE_ID, engineId);
            args.putBoolean(ARG_DESTROY_ENGINE_WITH_FRAGMENT, destroyEngineWithFragment);
            if (shellArgs != null) {
                args.putStringArray(ARG_FLUTTER_INITIALIZATION_ARGS, shellArgs.toArray());
            }
            args.putString(ARG_FLUTTERVIEW_RENDER_MODE, (renderMode != null ? renderMode : RenderMode.surface).name());
            args.putString(ARG_FLUTTERVIEW_TRANSPARENCY_MODE, (transparencyMode != null ? transparencyMode : TransparencyMode.transparent).name());
            args.putBoolean(ARG_SHOULD_ATTACH_ENGINE_TO_ACTIVITY, shouldAttachEngineToActivity);
            return args;
        }

        @NonNull
        public UnicornComponent build(@NonNull Context context){
            UnicornComponent component = new UnicornComponent(context);
            Bundle args = createArgs();
            component.setArguments(args);
            component.setSplashScreen(splashScreen);
            return component;
        }

        /**
         * Empty body; calling this static method makes the JVM load and initialize the nested
         * class.
         */
        public static void preloadClass() {
        }
    }

    /**
     * The id is stored under ARG_CACHED_ENGINE_ID, which also changes the engine destruction and
     * state restoration defaults below.
     */
    public static CachedEngineComponentBuilder withCachedEngine(@NonNull String engineId) {
        return new CachedEngineComponentBuilder(engineId);
    }

    /**
     *
     * use for preload
     */
    public static void preloadClass(){
        // A static method call loads and initializes the nested builder class before it is first
        // needed.
        CachedEngineComponentBuilder.preloadClass();
    }

    @Override
    public void onAttach(@NonNull Context context, WeexInstanceImpl instance) {
        mInstance = instance;
        delegate = new FlutterActivityAndFragmentDelegate(this);
        delegate.onAttach(context);
    }

    @Override
    public void onPreRendering(int width, int height) {
        if (delegate != null) {
            delegate.onPreRendering(width, height);
        }
    }

    @Override
    public int forcePreRender() {
        if (delegate != null) {
            return delegate.forcePreRender();
        }
        return -1;
    }

    @Override
    public long getUnicornEngineId() {
        if (delegate == null || delegate.getFlutterEngine() == null) {
            return -1;
        }
        return delegate.getFlutterEngine().getFlutterJNI().getUnicornEngineId();
    }

    public void setSplashScreen(SplashScreen splashScreen) {
        this.splashScreen = splashScreen;
    }

    /**
     * Set without the lock that onDetach and the info queries take when they read it.
     */
    public void setRenderContextNativePtr(long ptr){
        this.mCtxNativePtr = ptr;
    }

    @Override
    public View onCreateView() {
        // stays null when no unicorn config is set
        Integer backgroundColor = null;
        if (mInstance.getInstanceConfig().getUnicornConfig() != null) {
            backgroundColor = mInstance.getInstanceConfig().getUnicornConfig().getBackgroundSurfaceColor();
        }
        // The first three arguments are null, so the delegate gets no inflater, container or saved
        // state.
        return delegate.onCreateView(null, null, null, backgroundColor);
    }

    @Override
    public void onActivityCreated() {
        if (delegate != null) {
            // Passes null saved state, so nothing is restored here.
            delegate.onActivityCreated(null);
        }
    }

    @Override
    public void onStart() {
        if (delegate != null) {
            delegate.onStart();
        }
    }

    @Override
    public void onResume() {
        if (delegate != null) {
            delegate.onResume();
        }
    }

    @Override
    public void onPause() {
        if (delegate != null) {
            delegate.onPause();
        }
    }

    @Override
    public void onStop() {
        if (delegate != null) {
            delegate.onStop();
        }
    }

    @Override
    public void onDestroyView() {
        if (delegate!= null) {
            delegate.onDestroyView();
        }
    }

    @Override
    public void onDetach() {
        if (delegate != null) {
            delegate.onDetach();
            delegate.release();
            delegate = null;
        }
        synchronized (this) {
            if (mCtxNativePtr != 0) {
                UnicornMuiseJNI.destroyRenderEngine(mCtxNativePtr);
                mCtxNativePtr = 0;
            }
        }
    }

    @Override
    public void convertToSurfaceView() {
        if (delegate != null) {
            delegate.convertToSurfaceView();
        }
    }

    @Override
    public void convertToTextureView() {
        if (delegate != null) {
            delegate.convertToTextureView();
        }
    }

    @Override
    public void setEventConsumptionMode(boolean shouldConsume, @Nullable GestureStateListener gestureStateListener, GestureEventListener eventListener){
        if (delegate != null && delegate.getFlutterEngine() != null) {
            delegate.getFlutterEngine().getEngineChannel().setEventConsumptionMode(shouldConsume, gestureStateListener, eventListener);
        }
    }

    @Override
    public void setSplashView(ISplashView splashView){
        this.setSplashScreen(new SplashScreen(){
            @Nullable
            @Override
            public View createSplashView(@NonNull Context context, @Nullable Bundle savedInstanceState) {
                return splashView.createSplashView(context, savedInstanceState);
            }

            @Override
            public void transitionToFlutter(@NonNull Runnable onTransitionComplete) {
                splashView.transitionToFlutter(onTransitionComplete);
            }

            @Override
            public boolean doesSplashViewRememberItsTransition() {
                return false;
            }

            @Override
            public Bundle saveSplashScreenState() {
                return null;
            }
        });
    }

    @Override
    public void clearImageCache() {
        if (delegate != null && delegate.getFlutterEngine() != null) {
            // The true argument clears images; recoverImages passes false to restore them.
            delegate.getFlutterEngine().getFlutterJNI().cleanOrRestoreImages(true);
        }
    }

    @Override
    public void recoverImages() {
        if (delegate != null && delegate.getFlutterEngine() != null) {
            delegate.getFlutterEngine().getFlutterJNI().cleanOrRestoreImages(false);
        }
    }

    @Override
    public String getScreenshotPixelCheckInfo() {
        if (delegate != null && delegate.getFlutterEngine() != null) {
            return delegate.getFlutterEngine().getFlutterJNI().getScreenshotPixelCheckInfo();
        }
        return "";
    }

    @Override
    public int getAverageFPS() {
        if (delegate != null && delegate.getFlutterEngine() != null) {
            return delegate.getFlutterEngine().getFlutterJNI().getAverageFPS();
        }
        return 0;
    }

    @Override
    public void regsiterFonts(HashMap<String, String> fontsConfig){
        if (delegate != null && delegate.getFlutterEngine() != null) {
            delegate.getFlutterEngine().getFlutterJNI().regsiterFonts(fontsConfig);
        }
    }

    @Override
    public HashMap<String, String> getFirstScreenInfo(int index){
        synchronized (this){
            if (mCtxNativePtr != 0){
                return UnicornMuiseJNI.getUnicornMuiseFirstScreenInfo(mCtxNativePtr);
            }else {
                return null;
            }
        }
    }

    @Override
    public HashMap<String, String> getPerformanceInfo(int index){
        synchronized (this) {
            if (mCtxNativePtr != 0) {
                return UnicornMuiseJNI.getPerformanceInfo(mCtxNativePtr);
            } else {
                return null;
            }
        }
    }

    @Override
    @Deprecated
    public String getEngineTimeline(int index){
        return null;
    }

    @Override
    @Deprecated
    public HashMap<String, Long> getFirstScreenTimeInfo(int index) {
        return null;
    }

    @Override
    @Deprecated
    public long getFirstScreenTimeStamp(int index) {
        return -1;
    }

    @Override
    @Deprecated
    public long getFirstScreenAreaCoverage(int index) {
        return -1;
    }

    /**
     * Both rendering switches are no-ops in this class.
     */
    @Override
    public void offScreenRendering() {}

    @Override
    public void onScreenRendering() {}

    /**
     * Replaces the whole bundle rather than merging, so any key missing from the new bundle falls
     * back to the getter's default.
     */
    public void setArguments(Bundle args){
        this.args = args;
    }

    public Bundle getArguments(){
        return args;
    }

    @NonNull
    @Override
    public Context getContext() {
        return context;
    }

    @Override
    public void clearEngineCache() {
        if (delegate != null && delegate.getFlutterEngine() != null) {
            delegate.getFlutterEngine().getFlutterJNI().cleanOrRestoreImages(true);
            delegate.getFlutterEngine().getFlutterJNI().clearEngineCache();
        }
    }

    @Override
    public void recoverEngineCache() {
        if (delegate != null && delegate.getFlutterEngine() != null) {
            delegate.getFlutterEngine().getFlutterJNI().cleanOrRestoreImages(false);
        }
    }

    @Override
    public void showRecoverSurface() {
        if (delegate != null) {
            delegate.showRecoverSurface();
        }
    }

    @Nullable
    @Override
    public Activity getActivity() {
        Context context = this.context;
        if (context instanceof Activity) {
            return (Activity) context;
        } else {
            return null;
        }
    }

    @NonNull
    @Override
    public Lifecycle getLifecycle() {
        throw new IllegalAccessError("not supported");
    }

    @NonNull
    @Override
    public FlutterShellArgs getFlutterShellArgs() {
        if (args.containsKey(ARG_FLUTTER_INITIALIZATION_ARGS )){
            String[] flutterShellArgsList = args.getStringArray(ARG_FLUTTER_INITIALIZATION_ARGS);
            if (flutterShellArgsList != null) {
                return new FlutterShellArgs(flutterShellArgsList);
            }
        } else if (context instanceof  Activity && ((Activity) context).getIntent() != null){
            return FlutterShellArgs.fromIntent(((Activity) context).getIntent());
        }
        return new FlutterShellArgs(new String[]{});
    }

    @Nullable
    @Override
    public String getCachedEngineId() {
        return getArguments().getString(ARG_CACHED_ENGINE_ID, null);
    }

    @Override
    public boolean shouldDestroyEngineWithHost() {
        boolean explicitDestructionRequested =  getArguments().getBoolean(ARG_DESTROY_ENGINE_WITH_FRAGMENT, false);

        if (getCachedEngineId() != null || delegate.isFlutterEngineFromHost()) {
            return explicitDestructionRequested;
        }

        return getArguments().getBoolean(ARG_DESTROY_ENGINE_WITH_FRAGMENT, true);
    }

    @NonNull
    @Override
    @Nullable
    public RenderMode getRenderMode() {
        return RenderMode.valueOf(getArguments().getString(ARG_FLUTTERVIEW_RENDER_MODE, RenderMode.surface.name()));
    }

    @NonNull
    @Override
    public TransparencyMode getTransparencyMode() {
        // Defaults to opaque when the key is absent.
        return TransparencyMode.valueOf(getArguments().getString(ARG_FLUTTERVIEW_TRANSPARENCY_MODE, TransparencyMode.opaque.name()));
    }

    @Nullable
    @Override
    public SplashScreen provideSplashScreen() {
        Activity parentActivity = getActivity();
        if (parentActivity instanceof  SplashScreenProvider) {
            return ((SplashScreenProvider)parentActivity).provideSplashScreen();
        }

        if (splashScreen != null) {
            return splashScreen;
        }
        return null;
    }

    @Nullable
    @Override
    public FlutterEngine provideFlutterEngine(@NonNull Context context) {
        Activity activity = getActivity();
        if (activity instanceof FlutterEngineProvider) {
            Log.v(TAG, "Deferring to attached Activity to provide a FlutterEngine.");
            return ((FlutterEngineProvider) activity).provideFlutterEngine(getContext());
        }
        return null;
    }

    @Override
    public void configureFlutterEngine(@NonNull FlutterEngine flutterEngine) {
        Activity activity = getActivity();
        if (activity instanceof FlutterEngineConfigurator) {
            ((FlutterEngineConfigurator)activity).configureFlutterEngine(flutterEngine);
        }
    }

    @Override
    public void cleanUpFlutterEngine(@NonNull FlutterEngine flutterEngine) {
        Activity activity = getActivity();
        if (activity instanceof FlutterEngineConfigurator) {
            ((FlutterEngineConfigurator)activity).cleanUpFlutterEngine(flutterEngine);
        }
    }

    @Override
    public boolean shouldAttachEngineToActivity() {
        // getBoolean defaults to false, so a component without builder arguments does not attach
        // its engine to the Activity.
        return getArguments().getBoolean(ARG_SHOULD_ATTACH_ENGINE_TO_ACTIVITY);
    }

    @Override
    public void onFlutterUiDisplayed() {
        Activity activity = getActivity();
        if (activity instanceof FlutterUiDisplayListener) {
            ((FlutterUiDisplayListener) activity).onFlutterUiDisplayed();
        }
        for (IWeexUiDisplayListener listener: mWeexUiDisplayListeners) {
            listener.onWeexUiDisplayed();
        }
    }

    @Override
    public void onFlutterUiNoLongerDisplayed() {
        Activity activity = getActivity();
        if (activity instanceof FlutterUiDisplayListener) {
            ((FlutterUiDisplayListener) activity).onFlutterUiNoLongerDisplayed();
        }
        for (IWeexUiDisplayListener listener: mWeexUiDisplayListeners) {
            listener.onWeexUiNoLongerDisplayed();
        }
    }

    @Override
    public void addOnFirstFrameRenderedListener(IWeexUiDisplayListener listener) {
        mWeexUiDisplayListeners.add(listener);
    }

    @Override
    public void removeOnFirstFrameRenderedListener(@NonNull IWeexUiDisplayListener listener) {
        mWeexUiDisplayListeners.remove(listener);
    }

    @Override
    public void setWeexUnicornListener(@NonNull IWeexUnicornListener listener) {
        if (delegate != null) {
            delegate.setWeexUnicornListener(listener);
        }
    }

    @Override
    public boolean shouldRestoreAndSaveState() {
        if (getArguments().containsKey(ARG_ENABLE_STATE_RESTORATION)) {
            return getArguments().getBoolean(ARG_ENABLE_STATE_RESTORATION);
        }
        if (getCachedEngineId() != null) {
            return false;
        }
        return true;
    }

    @Override
    public void setOnOverscrollListener(@Nullable OverscrollListener listener) {
        if (delegate != null && delegate.getFlutterEngine() != null) {
            delegate.getFlutterEngine().getEngineChannel().setOnOverscrollListener(listener);
        }
    }

    @Override
    public void onTrimMemory(int level) {
        if (delegate != null) {
            delegate.onTrimMemory(level);
        }
    }

    @Override
    public void validRenderSurface() {
        if (delegate != null) {
            delegate.validRenderSurface();
        }
    }

    @Override
    public void invalidRenderSurface() {
        if (delegate != null) {
            delegate.invalidRenderSurface();
        }
    }

    @Override
    public void invalidGlContext() {
        if (delegate != null && delegate.getFlutterEngine() != null) {
            if (RenderMode.image == getRenderMode()) {
                return;
            }
            delegate.getFlutterEngine().getFlutterJNI().invalidGlContext();
        }
    }

    @Override
    public void forceBeginFrame() {
        if (delegate != null && delegate.getFlutterEngine() != null) {
            delegate.getFlutterEngine().getEngineChannel().forceBeginFrame();
        }
    }

    @Override
    public void updateViewport() {
        if (delegate != null) {
            delegate.updateViewport();
        }
    }

    @Override
    public void onFlutterSurfaceViewCreated(@NonNull UnicornSurfaceView unicornSurfaceView) {}

    @Override
    public void onFlutterTextureViewCreated(@NonNull UnicornTextureView unicornTextureView) {}

    @Override
    public Map<String, String> checkPlatformViewWhiteScreen(int platformViewId) {
        if (null != delegate && null != delegate.getFlutterEngine()) {
            WeexPlatformView weexPlatformView = (WeexPlatformView) delegate.getFlutterEngine()
                    .getPlatformViewsController().getEmbeddedViewById(platformViewId);
            return weexPlatformView.checkWhiteScreenInfo();
        }
        return new HashMap<>();
    }

    @Override
    public void refreshPixelCheckTime() {
        if (null != delegate && null != delegate.getFlutterEngine()) {
            delegate.getFlutterEngine().getEngineChannel().refreshPixelCheckTime();
        }
    }

    @Override
    public void stopPixelCheck() {
        if (null != delegate && null != delegate.getFlutterEngine()) {
            delegate.getFlutterEngine().getEngineChannel().stopPixelCheck();
        }
    }

    @Override
    public void setRenderSurfaceSize(int width, int height) {
        if (delegate != null) {
            delegate.setRenderSurfaceSize(width, height);
        }
    }

    @Override
    public void setOnSurfaceTextureListener(SurfaceTextureListener surfaceListener) {
        if (delegate != null) {
            delegate.setOnSurfaceTextureListener(surfaceListener);
        }
    }

    @Override
    public void invokeMethod(@NonNull String method, @Nullable Object arguments) {
        if (null != delegate && null != delegate.getFlutterEngine()) {
            delegate.getFlutterEngine().getEngineChannel().invokeMethod(method, arguments);
        }
    }

    @Override
    public void onViewAppear() {

        if (null != delegate) {
            delegate.onViewVisible();
        }
    }

    @Override
    public void onViewDisappear() {

        if (null != delegate) {
            delegate.onViewInvisible();
        }
    }

    @Override
    public void onTouchEvent(@NonNull MotionEvent motionEvent) {
        if (null != delegate) {
            delegate.onTouchEvent(motionEvent);
        }
    }

    @Override
    public void dispatchExternalEvent(@NonNull WeexExternalEvent event) throws WeexExternalEventCheckException {

        WeexExternalEventType eventType = event.getExternalEventType();

        if (null != delegate && null != delegate.getFlutterEngine()) {

            if (eventType == WeexExternalEventType.START) {
                if (mExternalEventIsStart) {
                    throw WeexExternalEventCheckException.fromState(mExternalEventIsStart, eventType);
                }
                mExternalEventIsStart = true;
            } else if (eventType == WeexExternalEventType.UPDATE) {
                if(!mExternalEventIsStart) {
                    throw WeexExternalEventCheckException.fromState(mExternalEventIsStart, eventType);
                }
            } else if (eventType == WeexExternalEventType.END
                    || eventType == WeexExternalEventType.CANCEL) {
                if(!mExternalEventIsStart) {
                    throw WeexExternalEventCheckException.fromState(mExternalEventIsStart, eventType);
                }
                mExternalEventIsStart = false;
            }

            delegate.getFlutterEngine().getEngineChannel().dispatchExternalEvent(event);
        }
    }

    @Override
    public void updateScreenSize(float width, float height) {
        if (delegate != null) {
            delegate.updateScreenSize(width, height);
        }
    }

}
