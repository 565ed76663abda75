/*
 * Creates, places, sizes, feeds touches to and disposes native Android views embedded in a
 * UnicornView, in four modes picked by ordinal. Hybrid and texture views live in platformViews,
 * punching and overlay views live in punchingOrOverlayViews, and texture views also get a
 * PlatformViewWrapper in viewWrappers. Callers attach a context and texture registry, a touch
 * processor through attachToFlutterRenderer, and a UnicornView before creating views;
 * createForTextureLayer throws without them and attach throws when called twice. In each frame,
 * onBeginFrame clears the used-id sets, the display calls fill them, and onEndFrame shows or hides
 * each mutator parent and overlay to match. Activity lifecycle calls go to every embedded view,
 * and a view created while the activity is resumed gets start and resume at once.
 */
package io.unicorn.plugin.platform;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Color;
import android.os.Build;
import android.util.Log;
import android.util.SparseArray;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.UiThread;
import androidx.annotation.VisibleForTesting;

import com.taobao.android.weex.WeexInstance;
import com.taobao.android.weex.WeexValue;
import com.taobao.android.weex_framework.platform.SimpleComponentHolder;
import com.taobao.android.weex_framework.ui.UINodeRegistry;
import com.taobao.android.weex_framework.util.MUSLog;
import com.taobao.android.weex_framework.util.WeexConfigUtil;

import io.unicorn.embedding.android.AndroidTouchProcessor;
import io.unicorn.embedding.android.MotionEventTracker;
import io.unicorn.embedding.android.UnicornImageReaderView;
import io.unicorn.embedding.android.UnicornView;
import io.unicorn.embedding.engine.FlutterOverlaySurface;
import io.unicorn.embedding.engine.mutatorsstack.FlutterMutatorsStack;
import io.unicorn.embedding.engine.mutatorsstack.UnicornMutatorView;
import io.unicorn.embedding.engine.renderer.FlutterRenderer;
import io.unicorn.embedding.engine.script.UnicornExecutor;
import io.unicorn.embedding.engine.systemchannels.PlatformViewsChannel;
import io.unicorn.view.AccessibilityBridge;
import io.unicorn.view.TextureRegistry;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

/**
 * Implements PlatformViewsAccessibilityDelegate by passing the accessibility bridge to its own
 * AccessibilityEventsDelegate and by answering that no id uses a virtual display.
 */
public class PlatformViewsController implements PlatformViewsAccessibilityDelegate {

    private static final String TAG = "PlatformViewsController";

    // 空实现, 调用即可触发类加载
    public static void preloadClass() {
    }

    /**
     * The ordinals matter because createPlatformView, disposePlatformView and resizePlatformView
     * index values() with the int they receive: 0 is TextureDisplay, 1 HybridComposting, 2
     * PunchingDisplay and 3 OverlayDisplay. Reordering the constants changes which mode an
     * incoming int selects, and an int outside 0..3 throws ArrayIndexOutOfBoundsException.
     */
    public enum PlatformViewsMode {
        TextureDisplay,
        HybridComposting,
        PunchingDisplay,
        OverlayDisplay
    }

    /**
     * 属性更新的类型, 其序号对应 <code>updatePlatformViewAttrs</code> 的 updateType 参数
     */
    public enum UpdateType {
        /**
         * Ordinal 0. updatePlatformViewAttrs turns any int outside 0..2 into an
         * ArrayIndexOutOfBoundsException before it looks up a view.
         */
        UPDATE_TYPE_STYLES,
        UPDATE_TYPE_ATTRS,
        UPDATE_TYPE_EVENT;
    }

    // State for platform views.
    private final PlatformViewRegistryImpl registry;
    /**
     * Holds the accessibility bridge set by attachAccessibilityBridge and loses it on
     * detachAccessibilityBridge.
     */
    private final AccessibilityEventsDelegate accessibilityEventsDelegate;
    /**
     * Texture-mode wrappers keyed by view id. createForTextureLayer registers the same id in
     * platformViews too, and resize, offset, invalidate and dispose find the wrapper through this
     * map.
     */
    private final SparseArray<PlatformViewWrapper> viewWrappers;
    /**
     * Hybrid-composition and texture-mode views keyed by view id. Punching and overlay views are
     * kept in punchingOrOverlayViews instead, so lookups check this array first and then that one.
     */
    private final SparseArray<PlatformView> platformViews;
    /**
     * UnicornMutatorView parents for hybrid, punching and overlay views, created lazily on first
     * display. finishFrame toggles their visibility in every frame.
     */
    private final SparseArray<UnicornMutatorView> platformViewParent;

    // Overlay surfaces and overlay views.
    private final SparseArray<UnicornImageReaderView> overlayLayerViews;
    // The overlay layer Ids and the platform view Ids during the current frame.
    // These are used to determine what overlay surfaces and views need to be drawn in the current frame.
    private HashSet<Integer> currentFrameUsedOverlayLayerIds;
    /**
     * Filled by onDisplayPlatformView and cleared by onBeginFrame. onEndFrame reverts the image
     * view when the set is empty, and finishFrame hides every mutator parent whose id is missing
     * from it.
     */
    private HashSet<Integer> currentFrameUsedPlatformViewIds;
    // The ID for the next overlay surface; it increases monotonically.
    private int nextOverlayLayerId;
    // Set to true when the unicorn view is converted to an image view.
    // It is reset in onEndFrame if no platform views were used in the current frame.
    private boolean flutterViewConvertedToImageView = false;

    /**
     * True between onActivityResume and onActivityPause. compensateResumeView reads it so that
     * views created in that window receive start and resume immediately.
     */
    private boolean viewAppearReissue = false;

    // The context and view used by this controller.
    //
    // The context is only available between #attach and #detach.
    private Context context;
    /**
     * Source of SurfaceTexture entries for texture mode. attach sets it and detach clears it, and
     * createForTextureLayer refuses to run while it is null.
     */
    private TextureRegistry textureRegistry;
    // The view is only available between #attachToView and #detachFromView.
    private UnicornView unicornView;
    /**
     * Created in attach from the executor. It is shared with invokeExecutor and with
     * auto-switching texture wrappers.
     */
    private PlatformViewsChannel platformViewsChannel;
    /**
     * Built by attachToFlutterRenderer and passed to each mutator parent and texture wrapper when
     * that parent or wrapper is created. It should therefore be set before views are first created
     * or displayed.
     */
    private AndroidTouchProcessor androidTouchProcessor;
    /**
     * Shared tracker from MotionEventTracker.getInstance(). toMotionEvent uses it to look up the
     * original MotionEvent recorded under a touch's id.
     */
    private final MotionEventTracker motionEventTracker;

    /**
     * Punching and overlay views keyed by view id. They are kept apart from platformViews so that
     * disposal, lifecycle and frame logic can tell the modes apart.
     */
    private final SparseArray<PlatformView> punchingOrOverlayViews;
    /**
     * Display layer for each id in punchingOrOverlayViews. True means punching: the parent is
     * inserted beneath later children and stays visible without flushed frames. False means
     * overlay: the parent is appended on top.
     */
    private final SparseArray<Boolean> punchingOrOverlayModes;

    /**
     * One SimpleComponentHolder per WeexPlatformView class, reused by later views of that class.
     * Disposing any view of that class drops the class entry.
     */
    private final HashMap<Class<? extends PlatformView>, SimpleComponentHolder> platformViewHolders;

    /**
     * Lifecycle codes dispatched by platformViewLifeCycle; any other value does nothing there.
     */
    private static final int TYPE_START = 1;
    private static final int TYPE_RESUME = 2;
    private static final int TYPE_PAUSE = 3;
    private static final int TYPE_STOP = 4;
    private static final int TYPE_DESTROY = 5;

    /**
     * Read once per instance from the raw config switch, which defaults to true. When true,
     * toMotionEvent uses the action sent with the touch instead of the tracked event's action.
     */
    private boolean mIsFixMultipleActionCrash = false;
    {
        mIsFixMultipleActionCrash = WeexConfigUtil.getRawBoolSwitch("unicorn_fix_multiple_action", true, true);
    }

    /**
     * Looks the view up in platformViews and then in punchingOrOverlayViews, and forwards the call
     * to it as a WeexPlatformView. Returns null for an unknown id or when the call throws; that
     * includes the ClassCastException for a view that is not a WeexPlatformView, which is only
     * logged.
     */
    public WeexValue CallUINodeMethod(int viewId, String method, WeexValue[] args) {
        PlatformView embeddedView = this.platformViews.get(viewId);
        if (embeddedView == null) {
            embeddedView = this.punchingOrOverlayViews.get(viewId);
        }
        if (embeddedView == null) {
            return null;
        } else {
            WeexValue result = null;
            try {
                result = ((WeexPlatformView) embeddedView).CallUINodeMethod(method, args);
            } catch (Exception e) {
                MUSLog.e(TAG, e);
            }

            // A "scroll" call moves an auto-switching texture wrapper to punching, even if the
            // call itself failed. Views without a wrapper are left unchanged.
            if ("scroll".equals(method)) {
                switchToPunchingIfNeeded(viewId);
            }
            return result;
        }
    }

    /**
     * Acts only on texture-mode ids whose wrapper was created with auto_switch true; any other id
     * is ignored silently.
     */
    public void switchToPunchingIfNeeded(int viewId) {
        PlatformViewWrapper embeddedView = this.viewWrappers.get(viewId);
        if (embeddedView != null && embeddedView.isCanAutoSwitch()) {
            embeddedView.switchToPunching();
        }
    }

    /**
     * Counterpart of switchToPunchingIfNeeded, with the same rule: only auto-switching texture
     * wrappers react.
     */
    public void switchToTextureIfNeeded(int viewId) {
        PlatformViewWrapper embeddedView = this.viewWrappers.get(viewId);
        if (embeddedView != null && embeddedView.isCanAutoSwitch()) {
            embeddedView.switchToTexture();
        }
    }

    /**
     * Applies a batch of style, attribute or event changes to the view with this id, taken from
     * either view map, and does nothing for an unknown id. Exceptions from the view are logged,
     * not rethrown.
     */
    public void updatePlatformViewAttrs(int viewId, HashMap<String, String> params, int updateType) {
        UpdateType type = UpdateType.values()[updateType];
        PlatformView embeddedView = this.platformViews.get(viewId);
        if (embeddedView == null) {
            embeddedView = this.punchingOrOverlayViews.get(viewId);
        }
        if (embeddedView == null) {
            return;
        } else {
            try {
                if (embeddedView instanceof WeexPlatformView) {
                    if (type == UpdateType.UPDATE_TYPE_ATTRS) {
                        ((WeexPlatformView) embeddedView).onUpdateAttrs(params);
                    } else if (type == UpdateType.UPDATE_TYPE_STYLES) {
                        ((WeexPlatformView) embeddedView).onUpdateStyles(params);
                    } else if (type == UpdateType.UPDATE_TYPE_EVENT) {
                        // In an event batch each key is an event name. The value "0" removes the
                        // event and any other value, including null, adds it; for example
                        // {click=1, scroll=0} adds click and removes scroll.
                        for (Map.Entry<String, String> entry : params.entrySet()) {
                            if ("0".equals(entry.getValue())) {
                                ((WeexPlatformView) embeddedView).onRemoveEvent(entry.getKey());
                            } else {
                                ((WeexPlatformView) embeddedView).onAddEvent(entry.getKey());
                            }
                        }
                    }
                } else {
                    // A view that is not a WeexPlatformView gets both styles and attributes
                    // through its single onUpdateAttrs method and never sees event updates.
                    if (type != UpdateType.UPDATE_TYPE_EVENT) {
                        embeddedView.onUpdateAttrs(params);
                    }
                }
            } catch (Exception e) {
                MUSLog.e(TAG, e);
            }
        }
    }

    /**
     * Dispatches on the mode ordinal. Only texture mode returns a meaningful value, the id of its
     * texture entry; the three other modes return -1. Creation failures surface as
     * IllegalStateException.
     */
    public long createPlatformView(String viewType, int viewId, int type, HashMap<String, String> attrs, HashMap<String, String> styles, HashSet<String> events) {
        PlatformViewsMode mode = PlatformViewsMode.values()[type];
        switch (mode) {
            case HybridComposting:
                return createForPlatformViewLayer(viewType, viewId, 0, attrs, styles, events);
            case PunchingDisplay:
                return createPlatformViewOnPunchingDisplayMode(viewType, viewId, attrs, styles, events);
            case OverlayDisplay:
                return createPlatformViewOnOverylayMode(viewType, viewId, attrs, styles, events);
            case TextureDisplay:
                return createForTextureLayer(viewType, viewId, 0, attrs, styles, events);
            default:
                return -1;
        }

    }

    /**
     * Routes to the disposal path for the mode's map. The mode must match how the view was
     * created, because each path looks only in its own map and ignores ids it does not hold.
     */
    public void disposePlatformView(int viewId, int mode) {
        PlatformViewsMode type = PlatformViewsMode.values()[mode];
        if (type == PlatformViewsMode.HybridComposting || type == PlatformViewsMode.TextureDisplay) {
            dispose(viewId);
        } else if (type == PlatformViewsMode.PunchingDisplay || type == PlatformViewsMode.OverlayDisplay) {
            disposePunchingOrOverlayDisplayMode(viewId);
        }
    }

    /**
     * Hides the mutator parent of a punching or overlay view without disposing it; the next
     * onDisplayPlatformView for that id makes the parent visible again. Ids of other modes are
     * ignored.
     */
    public void detachPlatformView(int viewId) {
        PlatformView embeddedView = this.punchingOrOverlayViews.get(viewId);
        if (embeddedView != null) {
            View view = embeddedView.getView();
            if (view != null) {
                if (view.getParent() != null) {
                    ((View)view.getParent()).setVisibility(View.GONE);
                }
            }
        }
    }

    /**
     * Only texture mode can be resized here, and it returns the packed logical buffer size. Every
     * other mode returns 0 and nothing changes.
     */
    public int resizePlatformView(int viewId, int mode, double width, double height) {
        PlatformViewsMode type = PlatformViewsMode.values()[mode];
        if (type == PlatformViewsMode.TextureDisplay) {
            return resizeForTextureLayer(viewId, width, height);
        }

        return 0;
    }

    /**
     * Creates a platform view based on the view type, assigns it an identifier and related information.
     *
     * @param viewType view type
     * @param viewId view ID
     * @param attrs view attributes, plain values
     * @param styles view styles, plain values
     * @param events plain view event
     * @return the created platform view
     */
    private PlatformView createPlatformView(String viewType, int viewId, HashMap<String, String> attrs, HashMap<String, String> styles, HashSet<String> events) {
        // Tries three sources in turn: the registered factory's short create, then its long create
        // with the parsed data, then the UINodeRegistry holder. The first non-null PlatformView
        // wins.
        PlatformView platformView = null;

        // 通过 viewType 找到对应的 PlatformViewFactory
        PlatformViewFactory viewFactory = this.registry.getFactory(viewType);
        SimpleComponentHolder holder = null;
        // With no factory for viewType, both create calls are skipped and the holder lookup below
        // decides.
        if (viewFactory != null) {
            platformView = viewFactory.create(context, viewId);
            // 未创建成功时, 带上 attrs, styles, events 再创建一次
            if (null == platformView) {
                // Copies only the styles into a raw map for the long create call; attrs and events
                // are passed as given.
                HashMap args = new HashMap<>();
                for (Map.Entry<String, String> entry : styles.entrySet()) {
                    args.put(entry.getKey(), entry.getValue());
                }
                platformView = viewFactory.create(context, viewId, viewType, attrs, args, events);
            }
        }
        if (platformView == null) {
            // A type that neither a factory nor the UINodeRegistry knows throws here, before any
            // state in this controller changes.
            holder = UINodeRegistry.getPlatformViewHolder(viewType);
            if (holder == null) {
                throw new IllegalStateException("Trying to create a platform view of unregistered type: " + viewType);
            }
            Object obj = holder.createInstance(context, viewId);
            // A holder instance that is not a PlatformView leaves platformView null, and the next
            // check turns that into an exception.
            if (obj != null && obj instanceof PlatformView) {
                platformView = (PlatformView) obj;
            }
        }

        if (platformView == null) {
            throw new IllegalStateException("Failed to create platform view: " + viewType);
        }

        // A WeexPlatformView needs a holder and the shared invokeExecutor before bindData. A
        // holder from UINodeRegistry is used directly; otherwise one is cached per class in
        // platformViewHolders.
        if (platformView instanceof WeexPlatformView) {
            if (holder == null) {
                if (platformViewHolders.containsKey(platformView.getClass())) {
                    holder = platformViewHolders.get(platformView.getClass());
                } else {
                    holder = new SimpleComponentHolder(platformView.getClass());
                    platformViewHolders.put(platformView.getClass(), holder);
                }
            }
            ((WeexPlatformView) platformView).attach(holder, invokeExecutor);
            ((WeexPlatformView)platformView).bindData(attrs, styles, events);
        }

        // Every new view is told about the current UnicornView, which is null if attachToView has
        // not run yet or if detachFromView has run.
        platformView.onFlutterViewAttached(unicornView);

        return platformView;
    }

    /**
     * Creates a platform view for the hybrid composition layer.
     *
     * @param viewType Type of the platform view.
     * @param viewId Id of the platform view.
     * @param direction Layout direction of the platform view.
     */
    @TargetApi(Build.VERSION_CODES.KITKAT)
    public long createForPlatformViewLayer(String viewType, int viewId, int direction, HashMap<String, String> attrs, HashMap<String, String> styles, HashSet<String> events) {
        // Hybrid composition stores the view now but gives it no parent or place in the hierarchy
        // until onDisplayPlatformView calls initializePlatformViewIfNeeded. The return value -1
        // means there is no texture.
        ensureValidAndroidVersion(Build.VERSION_CODES.KITKAT);

        // Only 0 and 1, Android's LTR and RTL layout-direction values, pass. The error is thrown
        // before the view is created, so nothing gets registered.
        if (!validateDirection(direction)) {
            throw new IllegalStateException("Trying to create a view with unknown direction value: " + direction + "(view id: " + viewId + ")");
        }

        final PlatformView platformView = createPlatformView(viewType, viewId, attrs, styles, events);

        final View embeddedView = platformView.getView();
        embeddedView.setLayoutDirection(direction);
        this.platformViews.put(viewId, platformView);

        // If the activity is already resumed, the new view receives start and resume now, since it
        // missed those calls.
        compensateResumeView(platformView);
        return -1;
    }

    /**
     * Wraps a hybrid view in a UnicornMutatorView and appends it on top of unicornView the first
     * time the view is displayed. Later calls return at once because platformViewParent already
     * holds the id.
     */
    @VisibleForTesting
    public void initializePlatformViewIfNeeded(int viewId) {
        PlatformView platformView = platformViews.get(viewId);
        if (platformView == null) {
            final String message =
                    "Platform view hasn't been initialized from the platform view channel.";
            throw new IllegalStateException(message);
        }
        if (platformViewParent.get(viewId) != null) {
            // The platform view parent has already been initialized.
            return;
        }
        if (platformView.getView() == null) {
            final String message =
                    "PlatformView#getView() returned null, but an Android view reference was expected.";
            throw new IllegalStateException(message);
        }
        // A view that already has a parent cannot be added to another one, so it is rejected here
        // with this message rather than failing inside addView.
        if (platformView.getView().getParent() != null) {
            final String message =
                    "The Android view returned from PlatformView#getView() was already added to a parent view.";
            throw new IllegalStateException(message);
        }

        UnicornMutatorView embeddedViewParent;
        // The parent receives the display density and the current touch processor, so
        // attachToFlutterRenderer must have run before the first display.
        embeddedViewParent = new UnicornMutatorView(context, context.getResources().getDisplayMetrics().density, androidTouchProcessor);
        platformViewParent.put(viewId, embeddedViewParent);
        embeddedViewParent.addView(platformView.getView());

        unicornView.addView(embeddedViewParent);
    }

    /**
     * Same lazy set-up as initializePlatformViewIfNeeded, for punching and overlay views, except
     * that the layer the parent is inserted at depends on punchingOrOverlayModes.
     */
    public void initializePunchingOrOverlayPlatformViewIfNeeded(int viewId) {
        PlatformView platformView = punchingOrOverlayViews.get(viewId);
        if (platformView == null) {
            final String message =
                    "Platform view hasn't been initialized from the platform view channel.";
            throw new IllegalStateException(message);
        }
        if (platformViewParent.get(viewId) != null) {
            // The platform view parent has already been initialized.
            return;
        }
        if (platformView.getView() == null) {
            final String message =
                    "PlatformView#getView() returned null, but an Android view reference was expected.";
            throw new IllegalStateException(message);
        }
        if (platformView.getView().getParent() != null) {
            final String message =
                    "The Android view returned from PlatformView#getView() was already added to a parent view.";
            throw new IllegalStateException(message);
        }

        UnicornMutatorView embeddedViewParent;
        embeddedViewParent = new UnicornMutatorView(context, context.getResources().getDisplayMetrics().density, androidTouchProcessor);
        platformViewParent.put(viewId, embeddedViewParent);
        embeddedViewParent.addView(platformView.getView());

        // true：作为底层显示
        if (punchingOrOverlayModes.get(viewId)) {
            // A punching parent goes in at an index equal to the number of UnicornMutatorView
            // children already present, not at the end. For example, children [a mutator view,
            // another child] give index 1, which places the new parent before the other child.
            int flutterViewChildCount = unicornView.getChildCount();
            int insertPosition = 0;
            for (int i = 0; i < flutterViewChildCount; i++) {
                View childAt = unicornView.getChildAt(i);
                if (childAt instanceof UnicornMutatorView) {
                    insertPosition++;
                }
            }
            unicornView.addView(embeddedViewParent, insertPosition);
            // false：作为上层显示
        } else {
            // Overlay parents are appended, so they draw above everything already in unicornView.
            unicornView.addView(embeddedViewParent);
        }
    }

    /**
     * Creates a platform view that is rendered into a texture.
     *
     * @param viewType view type
     * @param viewId view ID
     * @param direction layout direction
     * @param attrs view attributes
     * @param styles view styles, including the layout values
     * @param events view events
     * @return a textureId
     */
    @TargetApi(Build.VERSION_CODES.M)
    public long createForTextureLayer(String viewType, int viewId, int direction, HashMap<String, String> attrs, HashMap<String, String> styles, HashSet<String> events) {
        // All checks run before the view is created, so a failure here leaves no partial state. A
        // repeated id is caught through viewWrappers.
        if (viewWrappers.get(viewId) != null) {
            throw new IllegalStateException("Trying to create an already created platform view, view id: " + viewId);
        }
        if (!validateDirection(direction)) {
            throw new IllegalStateException("Trying to create a view with unknown direction value: " + direction + "(view id: " + viewId + ")");
        }
        if (this.textureRegistry == null) {
            throw new IllegalStateException("Texture registry is null. This means that platform views controller was detached, view id: " + viewId);
        }
        if (this.unicornView == null) {
            throw new IllegalStateException("Flutter view is null. This means the platform views controller doesn't have an attached view, view id: " + viewId);
        }
        // createPlatformView receives styles while the map still contains the layout keys that are
        // read and removed below.
        final PlatformView platformView = createPlatformView(viewType, viewId, attrs, styles, events);
        this.platformViews.put(viewId, platformView);

        compensateResumeView(platformView);

        // The wrapper draws the embedded view into this texture entry, and the entry's id is what
        // the method returns.
        TextureRegistry.SurfaceTextureEntry textureEntry = this.textureRegistry.createSurfaceTexture();
        PlatformViewWrapper view = new PlatformViewWrapper(context, textureEntry);
        view.setTouchProcessor(this.androidTouchProcessor);
        double width = 0;
        double height = 0;
        double top = 0;
        double left = 0;
        boolean autoSwitchMode = false;

        // Layout keys are logical pixels given as decimal strings, and each is removed from the
        // caller's styles map once read. A value that fails to parse ends the block: keys already
        // read keep their values and the rest stay at 0 or false.
        try {
            if (styles.containsKey("l_width")) {
                width = Double.parseDouble(styles.get("l_width"));
                styles.remove("l_width");
            }
            if (styles.containsKey("l_height")) {
                height = Double.parseDouble(styles.get("l_height"));
                styles.remove("l_height");
            }
            if (styles.containsKey("l_top")) {
                top = Double.parseDouble(styles.get("l_top"));
                styles.remove("l_top");
            }
            if (styles.containsKey("l_left")) {
                left = Double.parseDouble(styles.get("l_left"));
                styles.remove("l_left");
            }
            if (styles.containsKey("auto_switch")) {
                autoSwitchMode = Boolean.parseBoolean(styles.get("auto_switch"));
                styles.remove("auto_switch");
            }
        }catch (Exception e) {
            MUSLog.e(TAG, "Illegal Argument", e);
        }

        // Example at density 2: l_width "100" and l_height "50" give a 200x100 buffer and layout
        // size, and l_top "10" gives a 20-pixel top margin.
        int physicalWidth = toPhysicalPixels(width);
        int physicalHeight = toPhysicalPixels(height);
        view.setBufferSize(physicalWidth, physicalHeight);
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(physicalWidth, physicalHeight);
        layoutParams.topMargin = toPhysicalPixels(top);
        layoutParams.leftMargin = toPhysicalPixels(left);
        view.setLayoutParams(layoutParams);
        view.setLayoutDirection(direction);
        View embededView = platformView.getView();
        // The embedded view fills the wrapper at the same physical size. Marking it as
        // no-hide-descendants keeps it and its children out of the accessibility tree.
        embededView.setLayoutParams(new FrameLayout.LayoutParams(physicalWidth, physicalHeight));
        embededView.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_NO_HIDE_DESCENDANTS);
        view.addView(embededView);
        view.setAutoSwitchMode(autoSwitchMode);
        // 自动切换模式时插入到最底层
        if (autoSwitchMode) {
            // An auto-switching wrapper gets the channel and goes to index 0, beneath every other
            // child of unicornView. Other wrappers are appended on top.
            view.setPlatformViewsChannel(viewId, this.platformViewsChannel);
            this.unicornView.addView(view, 0);
        } else {
            this.unicornView.addView(view);
        }
        // From here on, resize, offset, invalidate and dispose calls find this wrapper by its id.
        viewWrappers.append(viewId, view);

        return textureEntry.id();
    }

    /**
     * Disposes a resource that was associated with a platform view identified by {@code viewId}.
     *
     * @param viewId The platform view unique identifier.
     */
    public void dispose(int viewId) {
        // Handles hybrid and texture views. It removes the embedded view from its parent, drops it
        // from platformViews and disposes it, then releases the texture wrapper or, when there is
        // no wrapper, removes the mutator parent. An unknown id does nothing.
        final PlatformView platformView = platformViews.get(viewId);
        if (platformView != null) {
            if (platformView instanceof WeexPlatformView) {
                // Drops the cached holder for the whole class, so a later view of the same class
                // builds a new holder.
                platformViewHolders.remove(platformView.getClass());
            }
            final ViewGroup viewParent = (ViewGroup) platformView.getView().getParent();
            if (viewParent != null) {
                viewParent.removeView(platformView.getView());
            }

            platformViews.remove(viewId);
            platformView.dispose();
        }

        PlatformViewWrapper wrapper = viewWrappers.get(viewId);
        if (wrapper != null) {
            // The wrapper is released and unhooked from focus callbacks before it leaves the
            // hierarchy. The method then returns and skips the mutator-parent cleanup below.
            wrapper.release();
            wrapper.unsetOnDescendantFocusChangeListener();
            final ViewGroup viewParent = (ViewGroup) wrapper.getParent();
            if (viewParent != null) {
                viewParent.removeView(wrapper);
            }

            viewWrappers.remove(viewId);
            return;
        }

        // A hybrid view gets a parent only on its first display, so a view that was never shown
        // has nothing to remove here.
        final UnicornMutatorView parentView = platformViewParent.get(viewId);
        if (parentView != null) {
            parentView.unsetOnDescendantFocusChangeListener();
            final ViewGroup viewParent = (ViewGroup) parentView.getParent();
            if (viewParent != null) {
                viewParent.removeView(parentView);
            }
            platformViewParent.remove(viewId);
        }

    }

    /**
     * 用于设置位移, top/left 为 margin 距离
     * @param viewId view id
     * @param top top 边距
     * @param left left 边距
     */
    public void offset(int viewId, double top, double left) {
        // Moves a texture wrapper by rewriting its top and left margins in physical pixels,
        // keeping its width and height. Ids without a wrapper are logged and ignored.
        final PlatformViewWrapper view = viewWrappers.get(viewId);
        if (view == null) {
            Log.e(TAG, "Setting offset for unknown platform view with id: " + viewId);
            return;
        }
        final int physicalTop = toPhysicalPixels(top);
        final int physicalLeft = toPhysicalPixels(left);

        // The cast holds because createForTextureLayer gave the wrapper FrameLayout.LayoutParams.
        FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) view.getLayoutParams();
        layoutParams.topMargin = physicalTop;
        layoutParams.leftMargin = physicalLeft;
        view.setLayoutParams(layoutParams);
    }



    /**
     * Overlay mode stores the view with mode false, so its parent is appended on top at first
     * display. Returns -1 because there is no texture.
     */
    public long createPlatformViewOnOverylayMode(String viewType, int viewId, HashMap<String, String> attrs, HashMap<String, String> styles, HashSet<String> events) {

        final PlatformView platformView = createPlatformView(viewType, viewId, attrs, styles, events);
        this.punchingOrOverlayViews.put(viewId, platformView);
        this.punchingOrOverlayModes.put(viewId, false);

        compensateResumeView(platformView);
        return -1;
    }

    /**
     * Punching mode stores the view with mode true, so its parent is inserted beneath later
     * children, and paints unicornView's background white. unicornView must be attached, or
     * setBackgroundColor throws NullPointerException.
     */
    public long createPlatformViewOnPunchingDisplayMode(String viewType, int viewId, HashMap<String, String> attrs, HashMap<String, String> styles, HashSet<String> events) {

        final PlatformView platformView = createPlatformView(viewType, viewId, attrs, styles, events);
        this.punchingOrOverlayViews.put(viewId, platformView);
        this.punchingOrOverlayModes.put(viewId, true);

        compensateResumeView(platformView);
        this.unicornView.setBackgroundColor(Color.WHITE);
        return -1;
    }

    /**
     * Removes a punching or overlay view and its mutator parent, ignoring unknown ids. Once no
     * such views remain, the render surface is made opaque again, undoing the setting made in
     * onDisplayPlatformView.
     */
    public void disposePunchingOrOverlayDisplayMode(int viewId) {
        final PlatformView platformView = this.punchingOrOverlayViews.get(viewId);
        if (platformView != null) {
            if (platformView instanceof WeexPlatformView) {
                platformViewHolders.remove(platformView.getClass());
            }
            final ViewGroup viewParent = (ViewGroup) platformView.getView().getParent();
            if (viewParent != null) {
                viewParent.removeView(platformView.getView());
            }

            punchingOrOverlayViews.remove(viewId);
            punchingOrOverlayModes.remove(viewId);
            platformView.dispose();
        }

        final ViewGroup parentView = this.platformViewParent.get(viewId);
        if (parentView != null) {
            final ViewGroup viewParent = (ViewGroup) parentView.getParent();
            if (viewParent != null) {
                viewParent.removeView(parentView);
            }
            platformViewParent.remove(viewId);
        }

        if (this.unicornView != null && this.punchingOrOverlayViews.size() == 0){
            this.unicornView.setRenderSurfaceOpaque(true);
        }
    }

    /**
     * Resizes a texture view to a logical size and returns the buffer size packed as logical width
     * << 16 | logical height. An id that lacks either a view or a wrapper is logged and gives 0.
     */
    public int resizeForTextureLayer(int viewId, double width, double height) {
        final PlatformView platformView = platformViews.get(viewId);
        final PlatformViewWrapper view = viewWrappers.get(viewId);
        if (view == null || platformView == null) {
            Log.e(TAG, "Resizing unknown platform view with id: " + viewId);
            return 0;
        }
        final int physicalWidth = toPhysicalPixels(width);
        final int physicalHeight = toPhysicalPixels(height);
        // The buffer only grows; it is never shrunk.
        if (physicalWidth > view.getBufferWidth() || physicalHeight > view.getBufferHeight()) {
            // Traced: a 400x300 buffer asked for 200x350 is set to 200x350, because one dimension
            // growing is enough to reset both; asked for 200x250, it stays 400x300.
            view.setBufferSize(physicalWidth, physicalHeight);
        }

        // The layout size follows the request even when the buffer is left larger.
        FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) view.getLayoutParams();
        layoutParams.width = physicalWidth;
        layoutParams.height = physicalHeight;
        view.setLayoutParams(layoutParams);

        final View embeddedView = platformView.getView();
        if (embeddedView != null) {
            final ViewGroup.LayoutParams embeddedLayoutParams = embeddedView.getLayoutParams();
            embeddedLayoutParams.width = physicalWidth;
            embeddedLayoutParams.height = physicalHeight;
            embeddedView.setLayoutParams(embeddedLayoutParams);
        }
        // Logical buffer width in the high 16 bits, logical buffer height in the low 16 bits.
        return (toLogicalPixels(view.getBufferWidth()) & 0xffff) << 16
                | toLogicalPixels(view.getBufferHeight()) & 0xffff;
    }

    /**
     * Notifies every embedded view of detachment, tears down the overlays, disposes all views and
     * then drops the UnicornView. removeOverlaySurfaces must run before the null assignment,
     * because it returns early once unicornView is null.
     */
    public void detachFromView() {
        for (int i = 0; i < platformViews.size(); i++) {
            int viewId = platformViews.keyAt(i);
            PlatformView platformView = platformViews.get(viewId);
            platformView.onFlutterViewDetached();
        }

        for (int i = 0; i < punchingOrOverlayViews.size(); i++) {
            int viewId = punchingOrOverlayViews.keyAt(i);
            PlatformView platformView = punchingOrOverlayViews.get(viewId);
            platformView.onFlutterViewDetached();
        }

        destroyOverlaySurfaces();
        removeOverlaySurfaces();
        flushAllViews();
        unicornView = null;
        // Resetting the flag means that the next attached view is converted to an image view again
        // when hybrid views are shown.
        flutterViewConvertedToImageView = false;
    }

    /**
     * Hands the bridge to the accessibility delegate; detachAccessibilityBridge clears it with
     * null.
     */
    @Override
    public void attachAccessibilityBridge(@NonNull AccessibilityBridge accessibilityBridge) {
        this.accessibilityEventsDelegate.setAccessibilityBridge(accessibilityBridge);
    }

    @Override
    public void detachAccessibilityBridge() {
        this.accessibilityEventsDelegate.setAccessibilityBridge(null);
    }

    /**
     * No view here is rendered through a virtual display, so the answer is false for every id.
     */
    @Override
    public boolean usesVirtualDisplay(int id) {
        return false;
    }

    /**
     * Exposes the registry whose factories createPlatformView consults first.
     */
    public PlatformViewRegistry getRegistry() {
        return registry;
    }

    public void onAttachedToJNI() {
    }

    /**
     * Losing the native side disposes every embedded view of every mode; onPreEngineRestart does
     * the same.
     */
    public void onDetachedFromJNI() {
        flushAllViews();
    }

    public void onPreEngineRestart() {
        flushAllViews();
    }

    // Returns the embedded view with the given id, or null if there is none.
    public PlatformView getEmbeddedViewById(int viewId) {
        // If an id were in both maps, the hybrid or texture view would take precedence.
        PlatformView view = platformViews.get(viewId);
        if (view != null) {
            return view;
        }
        return this.punchingOrOverlayViews.get(viewId);
    }

    /**
     * Same lookup order as getEmbeddedViewById; returns the Android view, or null for an unknown
     * id.
     */
    @Override
    public View getPlatformViewById(int viewId) {
        PlatformView view = platformViews.get(viewId);
        if (view == null) {
            view = this.punchingOrOverlayViews.get(viewId);
        }
        if (view == null) {
            return null;
        }
        return view.getView();
    }

    /**
     * touch event to dispatch to the embedded view.
     *
     * @param touch the touch received from the channel
     */
    public void onTouch(@NonNull PlatformViewsChannel.PlatformViewTouch touch) {
        // Converts a touch from the channel into a MotionEvent in physical pixels and dispatches
        // it directly to the embedded view. An unknown id is logged and skipped, and any
        // exception, including a failed API-level check, is logged instead of thrown.
        try {
            int viewId = touch.viewId;
            float density = context.getResources().getDisplayMetrics().density;
            ensureValidAndroidVersion(Build.VERSION_CODES.KITKAT_WATCH);

            PlatformView view = getEmbeddedViewById(viewId);
            if (view == null) {
                Log.e("PlatformView", "Sending touch to an unknown view with id:" + viewId);
                return;
            }
            // -- get MotionEvent
            MotionEvent event = toMotionEvent(density, touch, false);
            if (event == null) {
                Log.e("PlatformView", "MotionEvent is null");
                return;
            }
            // send MotionEvent (from Flutter to Android)
            view = getEmbeddedViewById(touch.viewId);
            if (view != null) {
                final View embeddedView = view.getView();
                if (embeddedView != null) {
                    embeddedView.dispatchTouchEvent(event);
                }
            }
        } catch (Exception e) {
            MUSLog.e("PlatformView", e);
        }
    }

    /**
     * Builds the event from the channel fields when virtual display is requested or no tracked
     * original exists. Otherwise it takes the timing, meta, button, precision, device, edge,
     * source and flag values from the original, and the pointer arrays always come from the touch.
     */
    @VisibleForTesting
    public MotionEvent toMotionEvent(float density, PlatformViewsChannel.PlatformViewTouch touch, boolean usingVirtualDiaplay) {
        // Looks up the original event recorded for this touch; null means none is known.
        final MotionEventTracker.MotionEventId motionEventId = MotionEventTracker.MotionEventId.from(touch.motionEventId);
        final MotionEvent trackedEvent = motionEventTracker.pop(motionEventId);

        MotionEvent event;

        // Pointer data arrives as flat arrays, and pointerCount decides how many entries are read,
        // so arrays shorter than that throw ArrayIndexOutOfBoundsException.
        List<MotionEvent.PointerProperties> pointerProperties =
                parsePointerPropertiesList(touch.rawPointerPropertiesList, touch.pointerCount);

        MotionEvent.PointerProperties[] pointerPropertiesArray =
                pointerProperties.toArray(new MotionEvent.PointerProperties[touch.pointerCount]);

        List<MotionEvent.PointerCoords> pointerCoords =
                parsePointerCoordsList(touch.rawPointerCoords, density, touch.pointerCount);

        MotionEvent.PointerCoords[] pointerCoordsArray =
                pointerCoords.toArray(new MotionEvent.PointerCoords[touch.pointerCount]);

        if (usingVirtualDiaplay || trackedEvent == null) {
            event =
                    MotionEvent.obtain(
                            touch.downTime.longValue(),
                            touch.eventTime.longValue(),
                            touch.action,
                            touch.pointerCount,
                            pointerPropertiesArray,
                            pointerCoordsArray,
                            touch.metaState,
                            touch.buttonState,
                            touch.xPrecision,
                            touch.yPrecision,
                            touch.deviceId,
                            touch.edgeFlags,
                            touch.source,
                            touch.flags);
        } else {
                // With the switch on, the action is the one sent with the touch; with it off, the
                // tracked event's action is combined with the pointer arrays parsed from the
                // touch.
                event =
                        MotionEvent.obtain(
                                trackedEvent.getDownTime(),
                                trackedEvent.getEventTime(),
                                mIsFixMultipleActionCrash ? touch.action : trackedEvent.getAction(),
                                touch.pointerCount,
                                pointerPropertiesArray,
                                pointerCoordsArray,
                                trackedEvent.getMetaState(),
                                trackedEvent.getButtonState(),
                                trackedEvent.getXPrecision(),
                                trackedEvent.getYPrecision(),
                                trackedEvent.getDeviceId(),
                                trackedEvent.getEdgeFlags(),
                                trackedEvent.getSource(),
                                trackedEvent.getFlags());
        }

        return event;
    }

    /**
     * 设置布局方向
     * @param viewId view id
     * @param direction 布局方向
     */
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR1)
    public void setDirection(int viewId, int direction) {
        // Direction is validated before the lookup, so a bad value throws even for an unknown id.
        // Only hybrid and texture views are searched, not punching or overlay ones.
        if (!validateDirection(direction)) {
            throw new IllegalStateException("Trying to set unknown direction value: " + direction + "(view id: " + viewId + ")");
        }
        final PlatformView view = platformViews.get(viewId);
        if (view == null) {
            Log.e(TAG, "Setting direction to an unknown view with id: " + viewId);
            return;
        }
        // The version check runs after the lookup, so an unknown id only logs, on any API level.
        ensureValidAndroidVersion(Build.VERSION_CODES.KITKAT_WATCH);
        platformViews.get(viewId).getView().setLayoutDirection(direction);
    }

    /**
     * Only hybrid and texture views can have their focus cleared here; other ids are logged and
     * ignored.
     */
    public void clearFocus(int viewId) {
        final PlatformView view = platformViews.get(viewId);
        if (view == null) {
            Log.e(TAG, "Clearing focus on an unknown view with id: " + viewId);
            return;
        }
        view.getView().clearFocus();
    }

    /**
     * Throws IllegalStateException when the running API level is below minSdkVersion.
     */
    private void ensureValidAndroidVersion(int minSdkVersion) {
        if (Build.VERSION.SDK_INT < minSdkVersion) {
            throw new IllegalStateException(
                            "Trying to use platform views with API "
                                    + Build.VERSION.SDK_INT
                                    + ", required API level is: "
                                    + minSdkVersion);
        }
    }

    /**
     * Needs an attached context: after detach this throws NullPointerException, and so do both
     * pixel conversions below.
     */
    private float getDisplayDensity() {
        return context.getResources().getDisplayMetrics().density;
    }

    /**
     * Rounds to the nearest pixel; for example, 100.5 logical at density 3 gives 301.5, which
     * rounds to 302.
     */
    private int toPhysicalPixels(double logicalPixels) {
        return (int) Math.round(logicalPixels * getDisplayDensity());
    }

    /**
     * Inverse of toPhysicalPixels with rounding; for example, 302 physical at density 3 gives
     * 100.67, which rounds to 101.
     */
    private int toLogicalPixels(double physicalPixels) {
        return (int) Math.round(physicalPixels / getDisplayDensity());
    }

    /**
     * Disposes the view at index 0 until each map is empty. Each dispose removes that entry, so
     * the loop moves on without an index.
     */
    private void flushAllViews() {
        while (platformViews.size() > 0) {
            dispose(platformViews.keyAt(0));
        }
        while (this.punchingOrOverlayViews.size() > 0) {
            disposePunchingOrOverlayDisplayMode(this.punchingOrOverlayViews.keyAt(0));
        }
    }

    /**
     * Reads two ints per pointer, id and then tool type; for example, pointer 1 uses indices 2 and
     * 3.
     */
    private static List<MotionEvent.PointerProperties> parsePointerPropertiesList(
            Object rawPropertiesList, int pointerCount) {

        int[] rawProperties = (int[]) rawPropertiesList;

        List<MotionEvent.PointerProperties> pointerProperties = new ArrayList<>();

        for (int i = 0; i < pointerCount; i++) {
            MotionEvent.PointerProperties properties = new MotionEvent.PointerProperties();
            final int index = i * 2;
            properties.id = rawProperties[index];
            properties.toolType = rawProperties[index + 1];
            pointerProperties.add(properties);
        }

        return pointerProperties;
    }

    private static MotionEvent.PointerProperties parsePointerProperties(Object rawProperties) {
        List<?> pointerPropertiesList = (List<?>) rawProperties;

        MotionEvent.PointerProperties properties = new MotionEvent.PointerProperties();
        properties.id = (int) pointerPropertiesList.get(0);
        properties.toolType = (int) pointerPropertiesList.get(1);

        return properties;
    }

    /**
     * Reads nine doubles per pointer in a fixed order; for example, pointer 1 uses indices 9 to
     * 17. Orientation, pressure and size stay as sent, while the tool and touch axes and x and y
     * are scaled from logical to physical pixels by density.
     */
    private static List<MotionEvent.PointerCoords> parsePointerCoordsList(
            Object rawCoordsList, float density, int pointerCount) {

        double[] rawCoords = (double[]) rawCoordsList;
        List<MotionEvent.PointerCoords> pointerCoords = new ArrayList<>();

        for (int i = 0; i < pointerCount; i++) {
            MotionEvent.PointerCoords coords = new MotionEvent.PointerCoords();
            final int index = i * 9;
            coords.orientation = (float) rawCoords[index];
            coords.pressure = (float) rawCoords[index + 1];
            coords.size = (float) rawCoords[index + 2];
            coords.toolMajor = (float) rawCoords[index + 3] * density;
            coords.toolMinor = (float) rawCoords[index + 4] * density;
            coords.touchMajor = (float) rawCoords[index + 5] * density;
            coords.touchMinor = (float) rawCoords[index + 6] * density;
            // Example: x = 40 at density 2.5 gives 100 physical pixels.
            coords.x = (float) rawCoords[index + 7] * density;
            coords.y = (float) rawCoords[index + 8] * density;
            pointerCoords.add(coords);
        }

        return pointerCoords;
    }

    private static MotionEvent.PointerCoords parsePointerCoords(Object rawCoords, float density) {
        List<?> pointerCoordsList = (List<?>) rawCoords;

        MotionEvent.PointerCoords coords = new MotionEvent.PointerCoords();
        coords.orientation = (float) (double) pointerCoordsList.get(0);
        coords.pressure = (float) (double) pointerCoordsList.get(1);
        coords.size = (float) (double) pointerCoordsList.get(2);
        coords.toolMajor = (float) (double) pointerCoordsList.get(3) * density;
        coords.toolMinor = (float) (double) pointerCoordsList.get(4) * density;
        coords.touchMajor = (float) (double) pointerCoordsList.get(5) * density;
        coords.touchMinor = (float) (double) pointerCoordsList.get(6) * density;
        coords.x = (float) (double) pointerCoordsList.get(7) * density;
        coords.y = (float) (double) pointerCoordsList.get(8) * density;

        return coords;
    }

    /**
     * Accepts only 0 and 1, Android's LTR and RTL layout-direction values.
     */
    private static boolean validateDirection(int direction) {
        return direction == 0 || direction == 1;
    }

    /**
     * Converts the UnicornView to an image view only once while the flag is set. onEndFrame clears
     * the flag when it reverts, so the next hybrid display converts again.
     */
    private void initializeRootImageViewIfNeeded() {
        if (!flutterViewConvertedToImageView) {
            unicornView.convertToImageView();
            flutterViewConvertedToImageView = true;
        }
    }

    /**
     * Each call replaces the processor that is handed to parents and wrappers created afterwards.
     */
    public void attachToFlutterRenderer(FlutterRenderer flutterRenderer) {
        this.androidTouchProcessor = new AndroidTouchProcessor(flutterRenderer, true);
    }

    /**
     * Positions one embedded view for the current frame. Punching and overlay views make the
     * render surface non-opaque, create their parent lazily and count as used only when background
     * > 0. Texture views pass background to their wrapper. Hybrid views convert the root to an
     * image view, create their parent and count as used.
     */
    public void onDisplayPlatformView(
            int viewId, int x, int y, int width, int height, int viewWidth, int viewHeight,
            @NonNull FlutterMutatorsStack mutatorsStack, int background) {

        PlatformView embeddedView = platformViews.get(viewId);
        if (embeddedView == null) {
            PlatformView punchingOrOverlayView = this.punchingOrOverlayViews.get(viewId);
            if (punchingOrOverlayView != null) {
                if (unicornView != null) {
                    // The render surface stays non-opaque while punching or overlay views exist;
                    // disposePunchingOrOverlayDisplayMode restores opacity when the last one goes.
                    unicornView.setRenderSurfaceOpaque(false);
                }
                initializePunchingOrOverlayPlatformViewIfNeeded(viewId);
                UnicornMutatorView parentView = platformViewParent.get(viewId);
                // The mutator stack together with x, y, width and height positions and clips the
                // parent, while the embedded view itself gets the full viewWidth by viewHeight.
                parentView.readyToDisplay(mutatorsStack, x, y, width, height);
                parentView.setVisibility(View.VISIBLE);
                final FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(viewWidth, viewHeight);
                View embeddedView2 = punchingOrOverlayView.getView();
                if (embeddedView2 != null) {
                    embeddedView2.setLayoutParams(layoutParams);
                    embeddedView2.bringToFront();
                }

                // With background 0 or less the id stays out of the used set, so finishFrame hides
                // this parent at the end of the frame despite the VISIBLE set above.
                if (background > 0) {
                    currentFrameUsedPlatformViewIds.add(viewId);
                }
            }
        } else {
            // Texture views are positioned through their wrapper and do not touch the image-view
            // conversion or the used set.
            PlatformViewWrapper view = this.viewWrappers.get(viewId);
            if (view != null) {
                view.tryToFinishToTexture(background);
                view.readyToDisplay(mutatorsStack, x, y, width, height);
                final FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(viewWidth, viewHeight);
                View embeddedView2 = embeddedView.getView();
                if (embeddedView2 != null) {
                    embeddedView2.setLayoutParams(layoutParams);
                    embeddedView2.bringToFront();
                }
            } else {
                // Converts the root before the first hybrid parent is added. The conversion holds
                // until onEndFrame sees a frame with no used ids.
                initializeRootImageViewIfNeeded();
                initializePlatformViewIfNeeded(viewId);
                UnicornMutatorView parentView = platformViewParent.get(viewId);
                parentView.readyToDisplay(mutatorsStack, x, y, width, height);
                parentView.setVisibility(View.VISIBLE);
                parentView.bringToFront();
                final FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(viewWidth, viewHeight);
                View embeddedView2 = platformViews.get(viewId).getView();
                if (embeddedView2 != null) {
                    embeddedView2.setLayoutParams(layoutParams);
                    embeddedView2.bringToFront();
                }

                // Marks the id as used so that onEndFrame keeps the image view and finishFrame
                // shows the parent when frames were flushed.
                currentFrameUsedPlatformViewIds.add(viewId);
            }
        }
    }

    /**
     * Shows an overlay surface from createOverlaySurface at the given physical rectangle, above
     * the other children, and throws for an unknown id. Marking the id as used makes finishFrame
     * attach the overlay to rendering.
     */
    public void onDisplayOverlaySurface(int id, int x, int y, int width, int height) {
        if (overlayLayerViews.get(id) == null) {
            throw new IllegalStateException("The overlay surface (id:" + id + ") doesn't exist");
        }
        initializeRootImageViewIfNeeded();
        UnicornImageReaderView overlayView = overlayLayerViews.get(id);

        // Re-add the overlay surface to the view hierarchy in case it was removed.
        if (overlayView.getParent() == null) {
            unicornView.addView(overlayView);
        }

        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(width, height);
        layoutParams.leftMargin = x;
        layoutParams.topMargin = y;
        overlayView.setLayoutParams(layoutParams);
        overlayView.setVisibility(View.VISIBLE);
        overlayView.bringToFront();
        currentFrameUsedOverlayLayerIds.add(id);
    }

    /**
     * Must run before the frame's display calls, because those calls only add to these sets and
     * onEndFrame reads them.
     */
    public void onBeginFrame() {
        currentFrameUsedOverlayLayerIds.clear();
        currentFrameUsedPlatformViewIds.clear();
    }


    /**
     * If the root is an image view but no id was marked used, it reverts and then finishes with
     * didFlushFrames false once the revert completes. Otherwise frames count as flushed only when
     * the root is an image view and a new image was acquired.
     */
    public void onEndFrame() {
        if (flutterViewConvertedToImageView && currentFrameUsedPlatformViewIds.isEmpty()) {
            // Convert back from the image view once no platform views are used.
            flutterViewConvertedToImageView = false;
            unicornView.revertImageView(
                    new Runnable() {
                        @Override
                        public void run() {
                            finishFrame(false);
                        }
                    }
            );
        } else {
            // Because of short-circuit evaluation, acquireLatestImageViewFrame is only called
            // while the root is an image view.
            boolean didFlushFrames = flutterViewConvertedToImageView && unicornView.acquireLatestImageViewFrame();
            finishFrame(didFlushFrames);
        }
    }

    /**
     * Shows the used overlays and attaches them to rendering, and hides the rest. Then it shows
     * each mutator parent only if its id was used in this frame and either frames were flushed or
     * the view is in punching mode.
     */
    private void finishFrame(boolean didFlushFrames) {
        for (int i = 0; i < overlayLayerViews.size(); i++) {
            final int overlayId = overlayLayerViews.keyAt(i);
            final UnicornImageReaderView overlayView = overlayLayerViews.valueAt(i);
            if (currentFrameUsedOverlayLayerIds.contains(overlayId)) {
                unicornView.attachOverlaySurfaceToRender(overlayView);
                // didFlushFrames stays true only if every used overlay also yields a new image. A
                // single failure hides every hybrid and overlay-mode parent for this frame.
                didFlushFrames &= overlayView.acquireLatestImage();
            } else {
                if (!flutterViewConvertedToImageView) {
                    // Don't detach from the renderer if the root view is converted to an image view.
                    overlayView.detachFromRenderer();
                }
                // This view isn't used in the current frame, so hide it.
                overlayView.setVisibility(View.GONE);
            }
        }
        for (int i = 0; i < platformViewParent.size(); i++) {
            int viewId = platformViewParent.keyAt(i);
            View parentView = platformViewParent.get(viewId);

            // Example: a punching id used in this frame stays visible even with didFlushFrames
            // false, because its mode is true, while an overlay-mode id used in the same frame is
            // hidden.
            boolean needRenderer = didFlushFrames;
            if (punchingOrOverlayViews.get(viewId) != null) {
                needRenderer = didFlushFrames || punchingOrOverlayModes.get(viewId, false);
            }
            if ((needRenderer) && currentFrameUsedPlatformViewIds.contains(viewId)) {
                // The platform view is displayed in this frame.
                parentView.setVisibility(View.VISIBLE);
            } else {
                // The platform view isn't used in this frame.
                parentView.setVisibility(View.GONE);
            }
        }
    }

    @TargetApi(19)
    @VisibleForTesting
    public FlutterOverlaySurface createOverlaySurface(@NonNull UnicornImageReaderView imageView) {
        // Ids start at 0 and only increase; they are not reused, even after removeOverlaySurfaces
        // clears the map.
        final int id = nextOverlayLayerId++;
        overlayLayerViews.put(id, imageView);
        return new FlutterOverlaySurface(id, imageView.getSurface());
    }

    /**
     * Sizes the new reader view to the UnicornView's current width and height, so unicornView must
     * be attached.
     */
    @TargetApi(19)
    public FlutterOverlaySurface createOverlaySurface() {
        return createOverlaySurface(
                new UnicornImageReaderView(
                        unicornView.getContext(),
                        unicornView.getWidth(),
                        unicornView.getHeight(),
                        UnicornImageReaderView.SurfaceKind.overlay
                )
        );
    }

    /**
     * Detaches every overlay from rendering and closes its image reader, but keeps the overlays in
     * the map and the hierarchy. removeOverlaySurfaces removes them; detach calls only this
     * method.
     */
    public void destroyOverlaySurfaces() {
        for (int i = 0; i < overlayLayerViews.size(); i++) {
            final UnicornImageReaderView overlayView = overlayLayerViews.valueAt(i);
            overlayView.detachFromRenderer();
            overlayView.closeImageReader();
        }
    }

    // Removes all overlay surfaces from the view hierarchy and clears the reference to them
    // in the controller.
    private void removeOverlaySurfaces() {
        // Without a view there is nothing to remove from, and the map is left as it is.
        if (unicornView == null) {
            Log.e(TAG, "removeOverlaySurfaces called while flutter view is null");
            return;
        }
        for (int i = 0; i < overlayLayerViews.size(); i++) {
            final int overlayId = overlayLayerViews.keyAt(i);
            final UnicornImageReaderView overlayView = overlayLayerViews.get(overlayId);
            unicornView.removeView(overlayView);
        }
        overlayLayerViews.clear();
    }

    /**
     * Asks every texture wrapper to invalidate its surface; hybrid, punching and overlay views are
     * not affected.
     */
    public void invalidate() {
        for (int i = 0; i < viewWrappers.size(); i++) {
            viewWrappers.valueAt(i).invalidateSurface();
        }
    }

    /**
     * Binds the controller to one context and texture registry, creates the platform views channel
     * and gives it to invokeExecutor. A second attach before detach throws AssertionError.
     */
    public void attach(Context context, TextureRegistry textureRegistry,
                       @NonNull UnicornExecutor dartExecutor) {
        if (this.context != null) {
            throw new AssertionError(
                    "A PlatformViewsController can only be attached to a single output target.\n"
                            + "attach was called while the PlatformViewsController was already attached.");
        }
        this.context = context;
        this.textureRegistry = textureRegistry;
        platformViewsChannel = new PlatformViewsChannel(dartExecutor);
        invokeExecutor.setPlatformViewsChannel(platformViewsChannel);
    }

    /**
     * Reverses attach: removes the channel from invokeExecutor, clears the channel's handler,
     * destroys the overlay surfaces and drops the context and registry. unicornView and the
     * embedded views stay in place; detachFromView handles those.
     */
    @UiThread
    public void detach() {
        invokeExecutor.setPlatformViewsChannel(null);
        if (platformViewsChannel != null) {
            platformViewsChannel.setPlatformViewsHandler(null);
            platformViewsChannel = null;
        }
        destroyOverlaySurfaces();
        context = null;
        textureRegistry = null;
    }

    /**
     * Only the views in platformViews are told about the new view. Punching and overlay views
     * learn the view only when they are created.
     */
    public void attachToView(@NonNull UnicornView unicornView) {
        this.unicornView = unicornView;
        // Make any previously created platform views available to the new view.
        for (int index = 0; index < this.platformViews.size(); ++index) {
            this.platformViews.valueAt(index).onFlutterViewAttached(this.unicornView);
        }
    }

    /**
     * Besides forwarding start to every view, asks each texture wrapper to redraw.
     */
    public void onActivityStart() {
        onActivityLifeCycle(TYPE_START);
        for (int i = 0; i < viewWrappers.size(); i++) {
            viewWrappers.valueAt(i).viewInvalidate();
        }
    }

    /**
     * Sets the flag before forwarding, so views created from now until the next pause receive
     * start and resume when created.
     */
    public void onActivityResume() {
        viewAppearReissue = true;
        onActivityLifeCycle(TYPE_RESUME);
    }

    public void onActivityPause() {
        viewAppearReissue = false;
        onActivityLifeCycle(TYPE_PAUSE);
    }

    public void onActivityStop() {
        onActivityLifeCycle(TYPE_STOP);
    }

    public void onActivityDestroy() {
        onActivityLifeCycle(TYPE_DESTROY);
    }

    /**
     * Forwards one lifecycle code to every view in both maps; the texture wrappers themselves are
     * not called.
     */
    private void onActivityLifeCycle(int type) {
        for (int i = 0; i < platformViews.size(); i++) {
            PlatformView platformView = platformViews.valueAt(i);
            platformViewLifeCycle(platformView, type);
        }

        for (int i = 0; i < punchingOrOverlayViews.size(); i++) {
            PlatformView platformView = punchingOrOverlayViews.valueAt(i);
            platformViewLifeCycle(platformView, type);
        }
    }

    private void platformViewLifeCycle(PlatformView platformView, int type) {
        switch (type) {
            case TYPE_START:
                platformView.onActivityStart();
                break;
            case TYPE_RESUME:
                platformView.onActivityResume();
                break;
            case TYPE_PAUSE:
                platformView.onActivityPause();
                break;
            case TYPE_STOP:
                platformView.onActivityStop();
                break;
            case TYPE_DESTROY:
                platformView.onActivityDestroy();
                break;
        }
    }

    /**
     * Example: a view created after onActivityResume and before onActivityPause gets
     * onActivityStart and then onActivityResume, matching views that existed at resume.
     */
    private void compensateResumeView(PlatformView platformView) {
        if (viewAppearReissue) {
            platformViewLifeCycle(platformView, TYPE_START);
            platformViewLifeCycle(platformView, TYPE_RESUME);
        }
    }

    /**
     * Only builds empty maps and sets. The context, texture registry, touch processor and
     * UnicornView arrive later through attach, attachToFlutterRenderer and attachToView.
     */
    public PlatformViewsController() {
        registry = new PlatformViewRegistryImpl();
        accessibilityEventsDelegate = new AccessibilityEventsDelegate();

        viewWrappers = new SparseArray<>();
        platformViews = new SparseArray<>();
        platformViewHolders = new HashMap<>();
        platformViewParent = new SparseArray<>();

        overlayLayerViews = new SparseArray<>();
        nextOverlayLayerId = 0;
        currentFrameUsedOverlayLayerIds = new HashSet<>();
        currentFrameUsedPlatformViewIds = new HashSet<>();

        motionEventTracker = MotionEventTracker.getInstance();

        punchingOrOverlayViews = new SparseArray<>();
        punchingOrOverlayModes = new SparseArray<>();

    }

    /**
     * Field initializers run before the constructor body, so this executor, which holds the
     * controller, exists before attach gives it the channel.
     */
    private MethodInvokeExecutor invokeExecutor = new MethodInvokeExecutor(this);

    /**
     * Passes the instance to the executor that createPlatformView attaches to every
     * WeexPlatformView.
     */
    public void setWeexInstance(WeexInstance instance) {
        invokeExecutor.setWeexInstance(instance);
    }
}
