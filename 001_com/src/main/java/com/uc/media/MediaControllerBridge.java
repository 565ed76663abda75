package com.uc.media;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.MotionEvent;
import android.view.Surface;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.uc.base.process_launcher.SurfaceHandleManager;
import com.uc.base.process_launcher.SurfaceWrapper;
import com.uc.media.impl.BaseMediaController;
import com.uc.media.impl.DefaultEventListener;
import com.uc.media.impl.ImageResources;
import com.uc.media.impl.MediaPlayerFactory;
import com.uc.media.impl.SurfaceTransform;
import com.uc.media.impl.VideoSurfaceView;
import com.uc.media.util.MediaLog;
import com.uc.media.util.MediaUtil;
import com.uc.media.widget.DefaultCloseButton;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Vector;

import org.chromium.base.annotations.CalledByNative;

public class MediaControllerBridge extends BaseMediaController implements Animator.AnimatorListener{

    /**
     * Each constructed bridge is added here and removed in destroy(); shouldFloat,
     * resetOtherBridges, suspendOtherControllers and the show case of onNotify walk it to
     * coordinate bridges.
     */
    public static HashSet<MediaControllerBridge> sLiveBridges = new HashSet<>();

    /**
     * Pixels kept free at the bottom when deciding a video is below the viewport. With
     * mContainerHeight 1800 and mTopInset 100, an element counts as below once posY minus scrollY
     * exceeds 1800 - 100 - 100 = 1600.
     */
    public static int sSideMargin = 100;
    /**
     * Used in updateLayout's inline branch as sBottomLimit - mPosHeight: with a 300 px element the
     * element counts as above only once its top is more than 200 px past the top of the page view.
     */
    public static int sBottomLimit = 100;
    public static Settings sDefaultSettings = new DefaultSettings();

    /******************** native fields. ********************/
    public long mNativeHandle;

    public MediaControllerContainer mContainer;
    public MediaPlayer mMediaPlayer;
    /**
     * Frame that holds this controller at match-parent size; it is the view actually added to the
     * video parent's parent and moved by layoutInternal, and attachWrapper replaces it with a new
     * instance.
     */
    public FloatWrapperView mWrapper;
    /**
     * The container's video parent, recorded when the wrapper is attached; the wrapper, toolbar,
     * extend view, mask and side view are added to its parent rather than to it, and it is cleared
     * by removeFromParents.
     */
    public ViewGroup mParentGroup;
    /**
     * When true the wrapper is appended above the page and may float; when false it is inserted at
     * index 0 behind it, and touch events queued in mPendingEvents are replayed into it from
     * onNotify code 96.
     */
    public boolean mOnTop;
    public boolean mTouchDispatching;
    /**
     * Runnable posted by showController when not yet shown; destroy() removes it and runs
     * refreshLayout in its place.
     */
    public Runnable mPendingPost;
    /**
     * Copy of an ACTION_DOWN held back in touch relay mode until a move shows the gesture is a
     * drag.
     */
    public MotionEvent mPendingTouch;
    public boolean mUseTouchRelay;
    public int mMoveDistance;
    public boolean mDefaultFloatDisabled;
    public boolean mPendingShow;
    /**
     * Number of moveTo calls still to be skipped after a show notification with a positive count;
     * the call after the last skipped one announces onShow.
     */
    public int mIgnoredMoves;
    /**
     * Touch events waiting to be matched by event time in onNotify code 96; all access in that
     * case happens under mEventLock, and code 97 clears it when the bridge leaves the top.
     */
    public Vector<MotionEvent> mPendingEvents = new Vector<>();
    public final Object mEventLock = new Object();
    /**
     * Player type seen at the last attach; zero means no player has been attached yet, so the
     * current surface is reused as is.
     */
    public int mLastPlayerType = 0;
    public int mFullscreenTop;
    public boolean mFullscreenExit;
    public boolean mHideFloatButton;
    public boolean mAllowFixed = true;
    public int mSideMinDuration = 180;
    public boolean mSideVisible = false;
    public boolean mSlideFromLeft = true;
    public AnimatorSet mSideAnimator;
    public boolean mHideToSide;
    public boolean mShowingExtend;
    public boolean mHidingToSide;
    public int mTopInset;
    public int mContainerOffset;
    /**
     * The 2x2 box at -2,-2 is the "no valid position" marker: layoutInternal, shouldFloat,
     * updateLayout and layoutExtendView all test w == 2 and h == 2 for it.
     */
    public int mPosX = -2;
    public int mPosY = -2;
    public int mPosWidth = 2;
    public int mPosHeight = 2;
    public int mScrollOffsetX;
    public int mScrollOffsetY;
    /**
     * Last geometry applied to the wrapper; layoutInternal returns early when a request matches
     * it, and the floating drag in onTouchEvent moves from it.
     */
    public int mLayoutX;
    public int mLayoutY;
    public int mLayoutWidth;
    public int mLayoutHeight;
    public int mVideoWidth;
    public int mVideoHeight;
    /**
     * Last stats map from native; it replaces the old map and is applied again to each player that
     * attachMediaPlayer attaches.
     */
    public HashMap<String, Object> mStats = new HashMap<String, Object>();
    /**
     * Two thirds of the container area at construction. For 1080x1920 this is 2,073,600 * 0.666 =
     * 1,381,017; shouldFloat refuses to float a video whose mVideoWidth * mVideoHeight is larger.
     */
    public int mMaxFloatArea;
    /**
     * Vertical drag distance that sends a floating extend view to the side; set to five touch
     * slops by computeSideMidY and layoutExtendView, and zero before either runs.
     */
    public int mDragThreshold;
    /**
     * Handle registered by onSurfaceChanged for a replacement surface; zero when none is
     * registered, which also tells onSurfaceCreated it may register mSurfaceToken.
     */
    public int mSurfaceHandle;
    public Rect mVideoRect = new Rect();
    public int mExtendWidth;
    public int mExtendHeight;
    public boolean mUseAltLayout;
    /**
     * Factor applied to the wrapper width in layoutInternal when the element is wider than the
     * video width; recomputed only while mScaleDirty or after the container returns to scale 1.
     */
    public float mScale = 1.0F;
    public boolean mScaleDirty = true;
    /**
     * Result of the last shouldFloat decision, used there to log only transitions; the wrapper's
     * actual floating state is mIsFloating.
     */
    public boolean mFloating = false;
    /**
     * Set and cleared by the little-window commands and events; while true shouldFloat never
     * floats and updateLayout shows no side view.
     */
    public boolean mLittleWin;
    public int mTouchSlop;
    public DefaultCloseButton mCloseButton;
    public DefaultCloseButton mExtendCloseButton;
    public ContainerListener mContainerListener = new ContainerListenerImpl(this);
    public int mOriginalLayerType = 0;
    private boolean mLayerTypeSaved;
    public View.OnClickListener mCloseListener = new CloseClickListener(this);
    public PlayerListener mPlayerListener = new PlayerListenerImpl(this);

    // z9 is accepted for the native signature but not used by the bridge.
    @CalledByNative
    public static MediaControllerBridge create(long j, MediaControllerContainer container, int i, boolean z, boolean z2, boolean z3, boolean z4, boolean z5, boolean z6, boolean z7, String str, String str2, boolean z8, boolean z9, boolean z10, boolean z11, boolean z12, boolean z13, boolean z14, boolean z15, boolean z16) {
        return new MediaControllerBridge(j, container, i, z, z2, z3, z4, z5, z6, z7, str, str2, z8, z10, z11, z12, z13, z14, z15, z16);
    }

    /**
     * Builds the view tree and registers the bridge. The close button and wrapper exist before the
     * container listener is added and the player is attached, and the bridge joins sLiveBridges
     * only after all of that.
     */
    public MediaControllerBridge(long j, MediaControllerContainer container, int i, boolean z, boolean z2, boolean z3, boolean z4, boolean z5, boolean z6, boolean z7, String str, String str2, boolean z8, boolean z9, boolean z10, boolean z11, boolean z12, boolean z13, boolean z14, boolean z15) {
        // The first flag for the base class is forced true when the container has little windows
        // enabled and z6 is set.
        super(container.getContext(), i, z || (container.isLittleWinEnabled() && z6), z2, z4, sDefaultSettings, str, str2, z8, z9, z10, z14, z5);
        this.mNativeHandle = j;
        this.mContainer = container;
        this.mUseSurfaceHandleFlag = z7;
        this.mContainerOffset = container.getContainerOffset();
        this.mOnTop = z3;
        this.mTopInset = container.getTopMargin();
        this.mAllowSideView = z15;
        // z14 turns the alternate bottom layout off regardless of e_2.m(); the same flag also goes
        // to the base constructor.
        this.mUseAltLayout = z14 ? false : org.chromium.base.global_settings.e_2.m();
        this.mSideMinDuration = org.chromium.base.global_settings.e_2.r();
        this.mVideoRect = this.mContainer.getBounds();
        this.mUseTouchRelay = org.chromium.base.global_settings.e_2.u();
        int width = this.mVideoRect.width();
        // Example: bounds 1080 wide and 1920 high give 1,381,017 px as the largest area a floating
        // video may cover.
        this.mMaxFloatArea = (int) (this.mVideoRect.height() * width * 0.666);
        this.mLockExtend = z11;
        this.mShowExtendCloseButton = z12;
        // Auto-floating when the element leaves through the bottom is dropped when z9 is set,
        // floating is disabled, or the side view is not allowed.
        if (z9 || this.mDisableFloat || !this.mAllowSideView) {
            this.mAutoFloatBelow = false;
        }
        this.mAutoSideEnabled = z13;
        this.mDensity = this.mContainer.getDensity();
        // A container density of zero falls back to 1.5, so the 12 dp toolbar margin in
        // layoutInternal becomes 18 px instead of zero.
        if (this.mDensity == 0.0) {
            this.mDensity = 1.5f;
        }
        this.mContainerHeight = this.mContainer.getVideoParent().getHeight();
        this.mCloseButton = createCloseButton(container.getContext(), this.mCloseListener);
        // Rules 9 and 10 are RelativeLayout ALIGN_PARENT_LEFT and ALIGN_PARENT_TOP, so the close
        // button sits in the top left corner; it starts INVISIBLE (4) until updateLayout shows it
        // on entering float.
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(-2, -2);
        layoutParams.addRule(9);
        layoutParams.addRule(10);
        addView(this.mCloseButton, layoutParams);
        this.mCloseButton.setVisibility(4);
        this.mTouchSlop = ViewConfiguration.get(container.getContext()).getScaledTouchSlop();
        // The extend close button is only created when extend content exists; it is not added to a
        // parent here, layoutExtendView adds it when it first attaches the extend view.
        if (this.mShowExtendCloseButton && this.mExtendContent != null) {
            this.mExtendCloseButton = createCloseButton(container.getContext(), new ExtendCloseListener(this));
            this.mExtendCloseButton.setVisibility(4);
        }
        // Without the surface handle flag the controller starts INVISIBLE; moveTo, onNotify codes
        // -82 and 90 check for this state and lay out the extend view instead.
        if (!this.mUseSurfaceHandleFlag) {
            setVisibility(4);
        }
        attachWrapper();
        container.addListener(this.mContainerListener);
        attachMediaPlayer();
        sLiveBridges.add(this);
        // When the base class chose the default event listener, native code is sent message 113,
        // and only if a native peer exists.
        if (this.mEventListener instanceof DefaultEventListener) {
            if (this.mNativeHandle != 0) {
                nativeOnMessage(this.mNativeHandle, 113, 0, 0);
            }
        }
    }

    /**
     * Static helpers below each read or write one field, or call one method, of the given bridge;
     * the setters return the value they store.
     */
    public static boolean shownOf(MediaControllerBridge bridge) {
        return bridge.mShown;
    }

    public static void clearPendingPost(MediaControllerBridge bridge) {
        bridge.mPendingPost = null;
    }

    public static void clearExtendFloating(MediaControllerBridge bridge) {
        bridge.mExtendFloating = false;
    }

    /**
     * Counts closes of the floating window: the third close sets mDisableFloat, which nothing in
     * this class clears. mUserClosed is true only while refreshLayout runs, so shouldFloat sees it
     * once, consumes it and declines to float.
     */
    public static void closeFloatingByUser(MediaControllerBridge bridge) {
        if (++bridge.mCloseCount >= 3) {
            bridge.mDisableFloat = true;
        }
        if (bridge.mNativeHandle != 0) {
            bridge.nativeOnMessage(bridge.mNativeHandle, -85, 0, 0);
        }
        bridge.mUserClosed = true;
        bridge.mSideClicked = false;
        bridge.refreshLayout();
        bridge.mUserClosed = false;
    }

    public static FrameLayout extendViewOf(MediaControllerBridge bridge) {
        return bridge.mExtendView;
    }

    public static void showExtendFromSideOf(MediaControllerBridge bridge) {
        bridge.showExtendFromSide(true);
    }

    public static void markSideClicked(MediaControllerBridge bridge) {
        bridge.mSideClicked = true;
    }

    public static void setSideFloatType(MediaControllerBridge bridge) {
        bridge.mFloatType = 2;
    }

    public static void hideSideViewOf(MediaControllerBridge bridge) {
        bridge.hideSideView();
    }

    public static ControllerEventListener eventListenerOf(MediaControllerBridge bridge) {
        return bridge.mEventListener;
    }

    public static void removeExtendViewOf(MediaControllerBridge bridge) {
        bridge.removeExtendView();
    }

    public static String tagOf(MediaControllerBridge bridge) {
        return bridge.mTag;
    }

    /**
     * Drops the extend float for this bridge and relays the extend view at its last stored
     * position; the final false lets layoutExtendView run its float entry and exit logic.
     */
    public static void closeExtendFloat(MediaControllerBridge bridge) {
        if (bridge.mShowExtendCloseButton) {
            bridge.mShowExtendCloseButton = false;
            ImageView closeButton = bridge.mExtendCloseButton;
            if (closeButton != null) {
                closeButton.setVisibility(4);
            }
            bridge.mExtendFloating = false;
            bridge.layoutExtendView(bridge.mPosX, bridge.mPosY, bridge.mPosWidth, bridge.mPosHeight, bridge.mScrollOffsetX, bridge.mScrollOffsetY, false);
        }
    }

    public static ControllerEventListener listenerOf(MediaControllerBridge bridge) {
        return bridge.mEventListener;
    }

    public static long nativeHandleOf(MediaControllerBridge bridge) {
        return bridge.mNativeHandle;
    }

    public static int setFullscreenTop(MediaControllerBridge bridge, int top) {
        bridge.mFullscreenTop = top;
        return top;
    }

    public static int setTopInset(MediaControllerBridge bridge, int topInset) {
        bridge.mTopInset = topInset;
        return topInset;
    }

    public static int setContainerOffset(MediaControllerBridge bridge, int offset) {
        bridge.mContainerOffset = offset;
        return offset;
    }

    public static String logTagOf(MediaControllerBridge bridge) {
        return bridge.mTag;
    }

    public static void removeFromParentsOf(MediaControllerBridge bridge) {
        bridge.removeFromParents();
    }

    public static boolean isFullscreen(MediaControllerBridge bridge) {
        return bridge.mFullscreen;
    }

    public static boolean isFullscreenExit(MediaControllerBridge bridge) {
        return bridge.mFullscreenExit;
    }

    public static ViewGroup parentGroupOf(MediaControllerBridge bridge) {
        return bridge.mParentGroup;
    }

    public static int topInsetOf(MediaControllerBridge bridge) {
        return bridge.mTopInset;
    }

    public static int posXOf(MediaControllerBridge bridge) {
        return bridge.mPosX;
    }

    public static Handler handlerOf(MediaControllerBridge bridge) {
        return bridge.mHandler;
    }

    public static int posYOf(MediaControllerBridge bridge) {
        return bridge.mPosY;
    }

    public static int posWidthOf(MediaControllerBridge bridge) {
        return bridge.mPosWidth;
    }

    public static int posHeightOf(MediaControllerBridge bridge) {
        return bridge.mPosHeight;
    }

    public static int scrollXOf(MediaControllerBridge bridge) {
        return bridge.mScrollOffsetX;
    }

    public static int scrollYOf(MediaControllerBridge bridge) {
        return bridge.mScrollOffsetY;
    }

    public static Handler postHandlerOf(MediaControllerBridge bridge) {
        return bridge.mHandler;
    }

    public static int containerOffsetOf(MediaControllerBridge bridge) {
        return bridge.mContainerOffset;
    }

    public static MediaControllerContainer containerOf(MediaControllerBridge bridge) {
        return bridge.mContainer;
    }

    public static Handler uiHandlerOf(MediaControllerBridge bridge) {
        return bridge.mHandler;
    }

    public static Handler callbackHandlerOf(MediaControllerBridge bridge) {
        return bridge.mHandler;
    }

    public static Object eventLockOf(MediaControllerBridge bridge) {
        return bridge.mEventLock;
    }

    public static Vector<MotionEvent> pendingEventsOf(MediaControllerBridge bridge) {
        return bridge.mPendingEvents;
    }

    public static boolean isTouchDispatching(MediaControllerBridge bridge) {
        return bridge.mTouchDispatching;
    }

    public static boolean isPinned(MediaControllerBridge bridge) {
        return bridge.mPinned;
    }

    public static void toggleControlsOf(MediaControllerBridge bridge) {
        bridge.toggleControls();
    }

    public static void executeCommandOf(MediaControllerBridge bridge, int command, int arg) {
        bridge.executeCommand(command, arg);
    }

    public static FloatWrapperView wrapperOf(MediaControllerBridge bridge) {
        return bridge.mWrapper;
    }

    public static boolean isShownOf(MediaControllerBridge bridge) {
        return bridge.mShown;
    }

    /**
     * Passes true as the last argument, so layoutExtendView places the view but neither enters nor
     * leaves extend-float state and cancels no side animation.
     */
    public static void layoutExtendViewOf(MediaControllerBridge bridge, int posX, int posY, int w, int h, int scrollX, int scrollY) {
        bridge.layoutExtendView(posX, posY, w, h, scrollX, scrollY, true);
    }

    public static void dispatchDataSourceSet(MediaControllerBridge bridge, Object obj) {
        bridge.dispatchEventWith("onDataSourceSet", 0L, 0L, obj);
    }

    public static void dispatchBufferingUpdate(MediaControllerBridge bridge, long j) {
        bridge.dispatchEventValue("onBufferingUpdate", j);
    }

    public static boolean setLittleWin(MediaControllerBridge bridge, boolean littleWin) {
        bridge.mLittleWin = littleWin;
        return littleWin;
    }

    /**
     * Uses the handle passed in, not the bridge's own mNativeHandle, and sends zero as the last
     * argument.
     */
    public static void sendNativeMessage(MediaControllerBridge bridge, long handle, int message, int arg) {
        bridge.nativeOnMessage(handle, message, arg, 0);
    }

    public static void dispatchError(MediaControllerBridge bridge, long j, long j2) {
        bridge.dispatchEventValues("onError", j, j2);
    }

    public static void dispatchPosterImage(MediaControllerBridge bridge, Object obj) {
        bridge.dispatchEventWith("onReceivedPosterImage", 0L, 0L, obj);
    }

    public static void dispatchEventOf(MediaControllerBridge bridge, String str, long j, long j2, Object obj) {
        bridge.dispatchEventWith(str, j, j2, obj);
    }

    public static boolean isOnTop(MediaControllerBridge bridge) {
        return bridge.mOnTop;
    }

    public static boolean setTouchDispatching(MediaControllerBridge bridge, boolean dispatching) {
        bridge.mTouchDispatching = dispatching;
        return dispatching;
    }

    // Hides the floating extend view to the side once a vertical drag exceeds the threshold.
    public static void handleExtendDrag(MediaControllerBridge bridge, MotionEvent event) {
        if (bridge.mExtendFloating && bridge.mUseSideMargin && !bridge.mHideToSide && bridge.mSideView != null && bridge.mExtendView != null) {
            // Action 0 is ACTION_DOWN, 1 ACTION_UP and 2 ACTION_MOVE. -99999 marks no drag in
            // progress, so a move without a preceding down does nothing.
            if (event.getAction() == 0) {
                bridge.mDragStartY = event.getY();
            } else if (event.getAction() == 1) {
                bridge.mDragStartY = -99999.0F;
            } else if (event.getAction() == 2) {
                float startY = bridge.mDragStartY;
                // Example: touch slop 16 gives a threshold of 80; a down at y 500 and a move to
                // 415 differ by 85, so hideToSide runs and the sentinel is restored to stop a
                // second trigger.
                if (startY != -99999.0F && !bridge.mHideToSide && Math.abs(startY - event.getY()) >= bridge.mDragThreshold) {
                    bridge.mDragStartY = -99999.0F;
                    bridge.hideToSide(true);
                }
            }
        }
    }

    @CalledByNative
    public void attachMediaPlayer() {
        // Looks the player up by mPlayerId. When none exists the method returns early, leaving
        // mMediaPlayer null and mLastPlayerType unchanged.
        this.mMediaPlayer = MediaPlayerFactory.create(this.mPlayerId);
        if (this.mMediaPlayer == null) {
            return;
        }
        MediaLog.log(4, this.mTag, new StringBuilder("attach to ").append(this.mMediaPlayer).toString());
        this.mMediaPlayer.addListener(this.mPlayerListener);
        boolean hasVideo = this.mMediaPlayer.hasVideo();
        // A pinned controller treats the player as audio only, so no surface is handed to it here
        // or in onSurfaceCreated.
        if (this.mPinned) {
            hasVideo = false;
        }
        setVideoMode(hasVideo);
        int type = this.mMediaPlayer.getType();
        if (hasVideo) {
            VideoSurfaceView surfaceView;
            Surface surface;
            // First attach or same player type: reuse the current surface. A type change from
            // anything but type 2 forces the surface view to be recreated; a change from type 2
            // reuses the surface.
            if (this.mLastPlayerType == 0 || type == this.mLastPlayerType) {
                surface = this.mSurface;
                if (surface != null) {
                    this.mMediaPlayer.setSurface(surface);
                }
            } else if (this.mLastPlayerType != 2) {
                MediaLog.info(this.mTag, "MediaPlayer type changed(" + type + " <- " + this.mLastPlayerType + "), we have to recreate surface");
                surfaceView = this.mSurfaceView;
                // Switching the surface view to GONE (8) and back to VISIBLE (0) makes it drop and
                // rebuild its surface, which arrives again through onSurfaceCreated.
                surfaceView.setVisibility(8);
                surfaceView.setVisibility(0);
            } else if (this.mSurface != null) {
                this.mMediaPlayer.setSurface(this.mSurface);
            }
        }
        this.mLastPlayerType = this.mMediaPlayer.getType();
        // Stats received before this player existed are applied to it now.
        if (!this.mStats.isEmpty() && this.mMediaPlayer != null) {
            this.mMediaPlayer.applyStats(this.mStats);
        }
    }

    /**
     * Reverses attachMediaPlayer: stops listening and takes the surface away only if one was
     * given; calling it with no player attached does nothing.
     */
    @CalledByNative
    public void detachMediaPlayer() {
        if (this.mMediaPlayer == null) {
            return;
        }
        MediaLog.log(4, this.mTag, new StringBuilder("detach from ").append(this.mMediaPlayer).toString());
        this.mMediaPlayer.removeListener(this.mPlayerListener);
        if (this.mSurface != null) {
            this.mMediaPlayer.setSurface(null);
        }
        this.mMediaPlayer = null;
    }

    @Override
    @CalledByNative
    public void destroy() {
        MediaLog.log(5, this.mTag, "destroy");
        // Leaving sLiveBridges first stops other bridges from seeing this one while it is being
        // torn down.
        sLiveBridges.remove(this);
        if (this.mPendingPost != null) {
            // refreshLayout must run before mContainer is cleared further down, since it returns
            // at once when the container is null.
            removeCallbacks(this.mPendingPost);
            refreshLayout();
        }
        detachMediaPlayer();
        if (this.mContainer != null) {
            this.mContainer.removeListener(this.mContainerListener);
        }
        removeFromParents();
        this.mContainer = null;
        // With the handle zeroed, later commands log and return in executeCommand and native
        // callbacks are skipped.
        this.mNativeHandle = 0;
        this.mSurface = null;
        // Drops every posted runnable, including ExtendLayoutRunnable, RenderStartRunnable and
        // queued commands or events.
        this.mHandler.removeCallbacksAndMessages(null);
        if (this.mSuperToolbar != null) {
            if (this.mSuperToolbar.getParent() != null) {
                ((ViewGroup) this.mSuperToolbar.getParent()).removeView(this.mSuperToolbar);
            }
            MediaLog.info("ucmedia", "removeSuperToolBar");
            this.mSuperToolbar = null;
        }
        removeExtendView();
        if (this.mSideView != null) {
            this.mSideView.setVisibility(4);
        }
        if (this.mSideView != null && this.mSideView.getParent() != null) {
            ((ViewGroup) this.mSideView.getParent()).removeView(this.mSideView);
        }
        this.mSideView = null;
        // The mask is only hidden and released here; removeFromParents above has already detached
        // it when the wrapper was attached.
        if (this.mFloatMaskView != null) {
            this.mFloatMaskView.setVisibility(4);
            this.mFloatMaskView = null;
        }
        super.destroy();
    }

    private boolean layoutInternal(int x, int y, int w, int h) {
        int toolbarX = 0;
        // The scale is recomputed only when not in the fullscreen width path (w is not 2), not
        // floating, and either marked dirty or the container has returned to scale 1 while a
        // reduced scale is still held.
        if (w != 2 && ((this.mContainer.getScale() == 1.0 && this.mScale != 1.0) || this.mScaleDirty) && !this.mIsFloating) {
            this.mScaleDirty = false;
            // Example: element width 1200 with mVideoWidth 1080 at container scale 1 gives mScale
            // 0.9; at container scale 2 the scaled width is 600, not above 1080, so the previous
            // mScale is kept.
            if (w > this.mVideoWidth) {
                if (this.mContainer.getScale() <= 1.0) {
                    this.mScale = ((float) this.mVideoWidth) / w;
                } else {
                    int scaledWidth = (int) (w / this.mContainer.getScale());
                    if (scaledWidth > this.mVideoWidth) {
                        this.mScale = ((float) this.mVideoWidth) / scaledWidth;
                    }
                }
            } else {
                this.mScale = 1.0f;
            }
        }
        // The scale only shrinks elements wider than the video, and a negative x is clamped to 0
        // so the shrunk wrapper starts at the left edge. Example: w 1200, mScale 0.9 gives 1080.
        if (this.mScale != 1.0 && w > this.mVideoWidth) {
            if (x < 0) {
                x = 0;
            }
            w = (int) (w * this.mScale);
        }
        // Identical geometry returns early without touching the toolbar or extend view; the method
        // returns true on every path.
        if (this.mLayoutX == x && this.mLayoutY == y && this.mLayoutHeight == h && this.mLayoutWidth == w) {
            return true;
        }
        // Without layout params nothing is stored in mLayout*, so the next call with the same
        // geometry is applied instead of skipped.
        ViewGroup.LayoutParams layoutParams = this.mWrapper.getLayoutParams();
        if (layoutParams != null) {
            this.mLayoutX = x;
            this.mLayoutY = y;
            this.mLayoutWidth = w;
            this.mLayoutHeight = h;
            layoutParams.width = w;
            layoutParams.height = h;
            this.mWrapper.setX((float) x);
            this.mWrapper.setY((float) y);
            this.mWrapper.requestLayout();
            this.mWrapper.invalidate();
            // The toolbar follows the video only while not fullscreen and not hidden by native
            // code 70; a hidden wrapper, x below 0 and 2x2, triggers notifyState(10) instead.
            if (this.mSuperToolbar != null && !this.mFullscreen && !this.mHideRequested) {
                if (x < 0 && w == 2 && h == 2) {
                    notifyState(10);
                } else {
                    if (this.mToolbarStale) {
                        resetCloseState();
                        this.mToolbarStale = false;
                    }
                    ViewGroup.LayoutParams layoutParams2 = this.mSuperToolbar.getLayoutParams();
                    int width;
                    // The toolbar is never wider than the container bounds, even when the wrapper
                    // is.
                    if (layoutParams2 != null) {
                        if (w > this.mVideoRect.width()) {
                            width = this.mVideoRect.width();
                        } else {
                            width = w;
                        }
                        layoutParams2.width = width;
                    } else {
                        width = w;
                    }
                    // The toolbar goes above or below the video, whichever y is nearer 60% of the
                    // bounds height. Example: density 2 gives margin 24; toolbar height 100, y
                    // 400, h 600, bounds height 1000 aim at 600; above is 276 (324 away), below is
                    // 1024 (424 away), so above wins.
                    int margin = (int) (this.mDensity * 12.0f);
                    int height = (int) (this.mVideoRect.height() * 0.6);
                    int above = y - this.mSuperToolbar.getHeight() - margin;
                    // This uses mLayoutHeight, which was just set to h above, so it is the new
                    // height.
                    int below = margin + (this.mLayoutHeight + y);
                    if (Math.abs(above - height) < Math.abs(below - height)) {
                        below = above;
                    }
                    // A negative wrapper x leaves the toolbar at 0 so it stays on screen.
                    if (x >= 0) {
                        toolbarX = x;
                    }
                    LogHelper.appendAndLog(new StringBuilder().append("layoutSuperToolbar x/y/w: ").append(toolbarX).append("/").append(y).append("/").append(width).append(", id: "), this.mPlayerId, "ucmedia");
                    this.mSuperToolbar.setX((float) toolbarX);
                    this.mSuperToolbar.setY((float) below);
                    this.mSuperToolbar.requestLayout();
                }
            }
            LogHelper.appendAndLog(new StringBuilder("playerID: ").append(this.mPlayerId).append(", layoutInternal x/y/w/h = ").append(x).append("/").append(y).append("/").append(w).append("/"), h, "ucmedia");
            // Once the wrapper has real size and is visible, the extend view is laid out on the
            // next handler turn rather than inside this layout pass.
            if (this.mExtendView != null && getVisibility() == 0 && w != 2 && h != 2) {
                this.mHandler.post(new ExtendLayoutRunnable(this));
            }
        }
        return true;
    }

    @CalledByNative
    public void moveTo(int x, int y, int w, int h, int scrollX, int scrollY) {
        // Marks that native code has reported a real position; updateLayout and layoutExtendView
        // treat a 2x2 box differently before and after this.
        this.mPositionLayerCreated = true;
        // While a show is pending, the first mIgnoredMoves calls are dropped entirely, positions
        // included. Example: a show count of 2 drops two calls and the third announces onShow and
        // is processed.
        if (this.mPendingShow) {
            if (this.mIgnoredMoves > 0) {
                MediaLog.info("mediaperf", "ignore position - x/y/w/h " + x + "/" + y + "/" + w + "/" + h);
                this.mIgnoredMoves--;
                return;
            }
            this.mShown = true;
            this.mEventListener.onMessage("onShow", 0, 0, null);
            this.mPendingShow = false;
        }
        // An INVISIBLE controller does not lay out the wrapper, but a changed rectangle still
        // moves the extend view.
        if (getVisibility() == 4) {
            if (!(x == this.mPosX && y == this.mPosY && w == this.mPosWidth && h == this.mPosHeight && this.mScrollOffsetX == scrollX && this.mScrollOffsetY == scrollY)) {
                layoutExtendView(x, y, w, h, scrollX, scrollY, false);
            }
        }
        this.mPosX = x;
        this.mPosY = y;
        this.mPosWidth = w;
        this.mPosHeight = h;
        this.mScrollOffsetX = scrollX;
        this.mScrollOffsetY = scrollY;
        // Positions are stored before this check, so a later show lays out from the latest
        // rectangle.
        if (!this.mShown) {
            MediaLog.info("mediaperf", "Invisible, ignore position - x/y/w/h " + x + "/" + y + "/" + w + "/" + h);
            return;
        }
        refreshLayout();
    }

    @CalledByNative
    public void notifyStats(HashMap<String, Object> hashMap) {
        // The map replaces the previous one; an empty map is stored but not applied.
        this.mStats = hashMap;
        if (!this.mStats.isEmpty() && this.mMediaPlayer != null) {
            this.mMediaPlayer.applyStats(this.mStats);
        }
    }

    @Override
    public final boolean hideController() {
        // Pinned controllers return true without changes, and a fullscreen controller returns
        // false; only the remaining case changes views before calling the base.
        if (this.mPinned) {
            return true;
        }
        if (this.mFullscreen) {
            return false;
        }
        this.mSurfaceView.setDisplayVisible(true);
        this.mCloseButton.setVisibility(4);
        if (!this.mOnTop) {
            // The wrapper lives in the video parent's parent, so bringing it to the front there
            // puts the video above the page when it is not on top.
            this.mContainer.getVideoParent().getParent().bringChildToFront(this.mWrapper);
        }
        if (this.mPinned) {
            setVisibility(4);
        }
        notifyState(10);
        return super.hideController();
    }

    @Override
    public final boolean showController() {
        if (this.mPinned) {
            return true;
        }
        // Only a fullscreen controller proceeds; it resets the fullscreen exit state so a later
        // executeCommand(5) takes the native path again.
        if (!this.mFullscreen) {
            return false;
        }
        this.mSurfaceView.setDisplayVisible(false);
        this.mFullscreenTop = 0;
        this.mFullscreenExit = false;
        this.mExitRequested = false;
        if (this.mPinned) {
            setVisibility(0);
        }
        resetCloseState();
        // The cover view is raised before the video parent, so the video parent ends in front of
        // it.
        if (!this.mOnTop) {
            if (this.mContainer.getCoverView() != null) {
                this.mContainer.getVideoParent().getParent().bringChildToFront(this.mContainer.getCoverView());
            }
            this.mContainer.getVideoParent().getParent().bringChildToFront(this.mContainer.getVideoParent());
        }
        boolean shown = super.showController();
        if (!this.mShown) {
            // The runnable is kept in mPendingPost so destroy() can remove it before it runs.
            postOnAnimation(this.mPendingPost = new PendingLayoutRunnable(this));
        }
        return shown;
    }

    @Override
    public final void onAnimationStart(Animator animator) {
    }

    @Override
    public final void onAnimationEnd(Animator animator) {
        // One listener serves every animator set in this class; the flags set before each start
        // choose the branch: mHidingToSide from hideToSide, mShowingExtend from
        // showExtendFromSide, mSideAnimating from hideSideView. With no container the bridge has
        // been destroyed and nothing happens.
        if (this.mContainer != null) {
            if (this.mHidingToSide) {
                MediaLog.info("ucmedia", "Animation end (hide extend view, show side view), side view can show: " + this.mSideVisible);
                if (this.mExtendView != null) {
                    this.mExtendView.setVisibility(4);
                }
                // The side view is attached here if hideToSide did not already attach it, then
                // shown or hidden according to the last visibility from native code -82.
                attachSideView();
                if (this.mSideView != null) {
                    if (this.mSideVisible) {
                        this.mSideView.setVisibility(0);
                    } else {
                        this.mSideView.setVisibility(4);
                    }
                    MediaLog.info("ucmedia", "side view position, x: " + this.mSideView.getX() + ", y: " + this.mSideView.getY());
                }
                this.mHidingToSide = false;
            } else if (this.mShowingExtend) {
                this.mHideToSide = false;
                this.mShowingExtend = false;
                MediaLog.info("ucmedia", "Animation end (show extend view, hide side view");
                // With mHideToSide already false, layoutExtendView now sizes and positions the
                // extend view instead of returning early.
                layoutExtendView(this.mPosX, this.mPosY, this.mPosWidth, this.mPosHeight, this.mScrollOffsetX, this.mScrollOffsetY, false);
            } else if (this.mSideAnimating) {
                this.mSideAnimating = false;
                refreshLayout();
            }
        }
    }

    @Override
    public final void onAnimationCancel(Animator animator) {
    }

    @Override
    public final void onAnimationRepeat(Animator animator) {
    }

    @CalledByNative
    public void onNotify(final int i, final long j, long j2, final Object obj) {
        // Code 104 only updates the seek target and is not logged; all other codes are logged
        // before dispatch.
        if (i != 104) {
            MediaLog.info(this.mTag, "notify - " + i + "/" + j + "/" + j2);
        }
        switch (i) {
            case -82: {
                boolean visible = j != 0;
                // j selects visible or invisible; bit 0 of j2 removes the extend view after the
                // change and bit 1 disables fixed placement. Example: j 1, j2 3 shows the view,
                // then removes it, and clears mAllowFixed.
                boolean removeExtend = (1 & j2) > 0;
                boolean disableFixed = (2 & j2) > 0;
                MediaLog.info("ucmedia", "set extend view " + (visible ? "visible" : "invisible") + ", arg1: " + j + ", hide to side: " + this.mHideToSide + ", disableFixed: " + disableFixed);
                if (disableFixed) {
                    this.mAllowFixed = false;
                }
                this.mSideVisible = visible;
                int visibility;
                // While hidden to the side the visibility applies to the side view; otherwise to
                // the extend view, which is relaid out when the controller itself is invisible.
                if (this.mHideToSide) {
                    if (this.mSideView != null) {
                        View view = this.mSideView;
                        if (visible) {
                            visibility = 0;
                        } else {
                            visibility = 4;
                        }
                        view.setVisibility(visibility);
                    }
                } else {
                    if (this.mExtendView != null) {
                        View view2 = this.mExtendView;
                        if (visible) {
                            visibility = 0;
                        } else {
                            visibility = 4;
                        }
                        view2.setVisibility(visibility);
                    }
                    if (getVisibility() == 4) {
                        layoutExtendView(this.mPosX, this.mPosY, this.mPosWidth, this.mPosHeight, this.mScrollOffsetX, this.mScrollOffsetY, false);
                    }
                }
                if (this.mExtendFloating && this.mExtendCloseButton != null) {
                    this.mExtendCloseButton.setVisibility(visible ? 0 : 4);
                }
                if (removeExtend) {
                    removeExtendView();
                }
                break;
            }
            case -67:
                dispatchSimpleEvent("onBeforeCreateMediaPlayer");
                break;
            case 93:
                dispatchSimpleEvent("onStop");
                break;
            case 104:
                this.mSeekTarget = (int) j;
                break;
            case -62:
                MediaLog.info("mediaperf", "video size changed: " + j + "x" + j2);
                dispatchEventValues("onVideoSizeChanged", j, j2);
                break;
            case -61:
                dispatchEventValue("onPrepared", j);
                break;
            // A native seek resets the first-frame flag, so notifyFirstRender reports again after
            // the seek.
            case 3:
                MediaLog.info("mediaperf", "MediaControllerBridge kSeekTo(from native) " + j);
                this.mSeekTarget = (int) j;
                this.mFirstFrameSent = false;
                break;
            case 4:
                hideController();
                break;
            case 5:
                showController();
                break;
            case 9:
                MediaLog.info("mediaperf", "Received CommandID.kShow, visible when got metadata");
                // j is the number of moveTo calls to skip before showing. Zero or less shows at
                // once, and other fullscreen bridges that are not playing get showController.
                this.mIgnoredMoves = (int) j;
                if (this.mIgnoredMoves > 0) {
                    this.mPendingShow = true;
                } else {
                    this.mPendingShow = false;
                    this.mShown = true;
                    this.mEventListener.onMessage("onShow", j, j2, null);
                    Iterator<MediaControllerBridge> it = sLiveBridges.iterator();
                    while (it.hasNext()) {
                        MediaControllerBridge bridge = it.next();
                        if (bridge != this && (bridge.mMediaPlayer == null || !bridge.mMediaPlayer.isPlaying()) && bridge.mFullscreen) {
                            bridge.showController();
                        }
                    }
                    refreshLayout();
                }
                // A side view that was shown before the hide becomes visible again with the
                // controller.
                if (this.mSideShown && this.mSideView != null) {
                    this.mSideView.setVisibility(0);
                }
                break;
            case 10:
                this.mPendingShow = false;
                // With mShown false, updateLayout takes its hidden branch and moves the wrapper to
                // the 2x2 box at x -2.
                this.mShown = false;
                if (this.mSideShown && this.mSideView != null) {
                    this.mSideView.setVisibility(4);
                }
                if (!this.mFullscreen) {
                    updateLayout();
                }
                break;
            case 90:
                dispatchEventValue("onDurationChanged", j);
                // j is the duration in milliseconds and integer division drops the rest: 30999
                // gives 30, which does not pass the "> 30" checks, while 31000 gives 31.
                this.mDurationSec = j / 1000;
                if (getVisibility() == 4) {
                    if (j > 0 && this.mAutoSideEnabled) {
                        layoutExtendView(this.mPosX, this.mPosY, this.mPosWidth, this.mPosHeight, this.mScrollOffsetX, this.mScrollOffsetY, false);
                    }
                }
                // Auto-floating below the viewport waits for a known duration over 30 s, so the
                // layout is refreshed once it arrives.
                if (this.mAutoFloatBelow && this.mDurationSec > 30) {
                    refreshLayout();
                }
                break;
            case 91:
                dispatchSimpleEvent("onSeekComplete");
                break;
            // Outside fullscreen mExitRequested makes a later executeCommand(5) call
            // mContainer.exitFullscreen().
            case 107:
                if (!this.mFullscreen) {
                    this.mExitRequested = true;
                }
                hideController();
                break;
            case 108:
                dispatchSimpleEvent("onShouldCloseLittleWin");
                break;
            case -73:
                MediaLog.info("mediaperf", "Got metadata, show media controller");
                break;
            case -72:
                this.mFirstFrameSent = false;
                break;
            // Native hide and show requests set mHideRequested, which stops layoutInternal from
            // placing the super toolbar.
            case -71:
                this.mHideRequested = false;
                if (this.mPinned) {
                    setVisibility(0);
                }
                resetCloseState();
                break;
            case -70:
                this.mHideRequested = true;
                if (this.mPinned) {
                    setVisibility(4);
                }
                notifyState(10);
                break;
            case 60:
                dispatchSimpleEvent("onPlay");
                break;
            case 61:
                dispatchSimpleEvent("onPause");
                break;
            case 62:
                dispatchSimpleEvent("onCompletion");
                break;
            case 96:
                synchronized (this.mEventLock) {
                    // j is an event time. Older queued events are dropped; the first within 2 ms
                    // is removed and replayed; a newer one stops the scan and nothing is replayed.
                    // Example: queue 100, 105, 120 and j 106 drop 100, replay 105 and keep 120.
                    if (!this.mPendingEvents.isEmpty() && !this.mOnTop) {
                        MotionEvent motionEvent = this.mPendingEvents.firstElement();
                        while (motionEvent != null) {
                            if (Math.abs(motionEvent.getEventTime() - j) < 2) {
                                this.mPendingEvents.remove(0);
                                break;
                            } else if (motionEvent.getEventTime() >= j) {
                                motionEvent = null;
                                break;
                            } else {
                                this.mPendingEvents.remove(0);
                                motionEvent = this.mPendingEvents.isEmpty() ? null : this.mPendingEvents.firstElement();
                            }
                        }
                        if (motionEvent != null && !this.mOnTop && this.mWrapper != null) {
                            // Converts page coordinates into wrapper coordinates: x - mPosX +
                            // mScrollOffsetX, y - mPosY + mScrollOffsetY - mTopInset.
                            motionEvent.setLocation((motionEvent.getX() - ((float) this.mPosX)) + ((float) this.mScrollOffsetX), ((motionEvent.getY() - ((float) this.mPosY)) + ((float) this.mScrollOffsetY)) - ((float) this.mTopInset));
                            this.mWrapper.dispatchTouchEvent(motionEvent);
                        }
                    }
                }
                break;
            case 97:
                // Only j == 1 means on top. Leaving the top raises the wrapper, stops touch
                // dispatching and discards queued touch events.
                this.mOnTop = j == 1;
                if (this.mOnTop) {
                    this.mContainer.getVideoParent().bringToFront();
                } else {
                    this.mWrapper.bringToFront();
                    this.mTouchDispatching = false;
                    this.mPendingEvents.clear();
                }
                break;
            case 98:
                this.mEventListener.onMessage("onMutedChanged", j, j2, null);
                break;
            case 99:
                hideController();
                break;
            case 100:
                showController();
                break;
            default:
                MediaLog.log(4, this.mTag, "invalid notify - " + i + "/" + j + "/" + j2);
                break;
        }
    }

    /**
     * Maps controller UI command names to executeCommand codes. Known names return TRUE, unknown
     * names FALSE, and snapshot returns the result of snapshot itself.
     */
    public final Object invokeCommand(String command, int i, int i2, Object obj) {
        switch (command) {
            case "pause":
                executeCommand(2, 0);
                break;

            case "start":
                executeCommand(1, 0);
                break;

            case "seekTo":
                MediaLog.info("mediaperf", "MediaControllerBridge seekTo(from controller) " + i);
                this.mSeekTarget = i;
                executeCommand(3, i);
                // The seek target is kept so getCurrentPosition reports it while no player is
                // attached, and the first-frame flag is reset for the next frame.
                this.mFirstFrameSent = false;
                break;

            case "setMuted":
                executeCommand(11, i);
                break;

            case "setPlaybackRate":
                if (obj instanceof Float) {
                    // The rate is sent in tenths and truncated: 1.25 becomes 12 and 0.75 becomes
                    // 7. A rate of another type sends nothing, yet the command still returns TRUE.
                    executeCommand(13, (int) (((Float) obj).floatValue() * 10.0f));
                    break;
                }
                if (obj instanceof Double) {
                    executeCommand(13, (int) (((Double) obj).floatValue() * 10.0f));
                }
                break;

            case "setVideoScalingMode":
                this.mSurfaceView.setScalingMode(i);
                break;

            // The pending retry is dropped before the native retry command runs.
            case "refreshAndRetry":
                this.mRetryPending = null;
                executeCommand(12, i);
                break;

            case "exitFullScreen":
                this.mFullscreenTop = 0;
                // mFullscreenExit is set before the command so code reading it during the exit
                // sees the request.
                this.mFullscreenExit = true;
                executeCommand(5, 0);
                break;

            case "enterFullScreen":
                executeCommand(4, 0);
                break;

            case "rotateScreen":
                MediaUtil.rotateScreen(getContext());
                break;

            case "notifySurface":
                notifySurface(obj);
                break;

            case "preStart":
                executeCommand(1, 0);
                break;

            case "disableDefaultCloseButton":
                if (this.mCloseButton != null) {
                    this.mCloseButton.setVisibility(4);
                }
                this.mHideFloatButton = true;
                break;

            case "closeFloatingWindow":
                MediaLog.info("ucmedia", "closeFloatingWindow");
                // Same close handling as closeFloatingByUser, but only for a floating window not
                // using the disabled default float, and it also ends extend floating and pauses a
                // playing video.
                if (this.mIsFloating && !this.mDefaultFloatDisabled) {
                    this.mExtendFloating = false;
                    if (this.mPlaying) {
                        invokeCommand("pause", 0, 0, null);
                    }
                    // The third close disables floating with mDisableFloat.
                    this.mCloseCount++;
                    if (this.mCloseCount >= 3) {
                        this.mDisableFloat = true;
                    }
                    if (this.mNativeHandle != 0) {
                        nativeOnMessage(this.mNativeHandle, -85, 0, 0);
                    }
                    // mUserClosed is true only during refreshLayout, so shouldFloat consumes it on
                    // this pass.
                    this.mUserClosed = true;
                    this.mSideClicked = false;
                    refreshLayout();
                    this.mUserClosed = false;
                }
                break;

            case "disableDefaultFloatingWindow":
                String str = "ucmedia";
                MediaLog.info(str, "disableDefaultFloatingWindow " + i + ", is fixed: " + this.mIsFloating);
                // i == 1 disables the default float and enters the little window (command 7); any
                // other value leaves it (command 8).
                this.mDefaultFloatDisabled = i == 1;
                if (this.mDefaultFloatDisabled) {
                    executeCommand(7, 0);
                    this.mLittleWin = true;
                } else {
                    executeCommand(8, 0);
                    this.mLittleWin = false;
                }
                break;
            case "enterLittleWin":
                this.mLittleWin = true;
                executeCommand(7, i);
                break;
            case "exitLittleWin":
                this.mLittleWin = false;
                executeCommand(8, i);
                break;
            case "snapshot":
                return snapshot(i, i2);
            default:
                return Boolean.valueOf(false);
        }
        return Boolean.valueOf(true);
    }

    @CalledByNative
    public void onSetDataSource(String mediaUri, String pageUrl, String title) {
        // Bundles the source for listeners; a new source also recreates the surface unless a
        // little window is open.
        HashMap<String, Object> hashMap = new HashMap<>();
        hashMap.put("mediaUri", Uri.parse(mediaUri));
        hashMap.put("pageUrl", pageUrl);
        hashMap.put("title", title);
        if (!this.mLittleWin) {
            VideoSurfaceView surfaceView = this.mSurfaceView;
            surfaceView.setVisibility(8);
            surfaceView.setVisibility(0);
        }
        dispatchEventWith("onDataSourceSet", 0, 0, hashMap);
    }

    @Override
    public final void onSurfaceCreated(Surface surface) {
        super.onSurfaceCreated(surface);
        // Same rule as attachMediaPlayer: only a video player that is not pinned gets the surface.
        if (this.mMediaPlayer != null && this.mMediaPlayer.hasVideo() && !this.mPinned) {
            this.mMediaPlayer.setSurface(surface);
        }
        if (this.mUseSurfaceHandleFlag) {
            // A registered mSurfaceHandle from onSurfaceChanged takes precedence, so mSurfaceToken
            // is not registered again.
            if (this.mSurfaceHandle != 0) {
                return;
            }
            // With SurfaceHandleManager the surface is registered and its token passed to native;
            // without it native returns the token directly. A thrown exception is logged and
            // leaves mSurfaceToken as it was.
            if (SurfaceHandleManager.getInstance() != null) {
                try {
                    this.mSurfaceToken = SurfaceHandleManager.getInstance().register(new SurfaceWrapper(surface, false));
                    if (this.mNativeHandle != 0) {
                        nativeOnSurfaceCreatedWithSurfaceHandle(this.mNativeHandle, this.mSurfaceToken);
                    }
                } catch (Exception e) {
                    MediaLog.log(6, "ucmedia", "onSurfaceCreated exception " + e);
                }
            } else if (this.mNativeHandle != 0) {
                this.mSurfaceToken = nativeOnSurfaceCreatedWithSurface(this.mNativeHandle, surface);
            }
        }
    }

    public final void onSurfaceChanged(Surface surface) {
        // A new surface registers a separate handle in mSurfaceHandle and hands it to native, on
        // top of any mSurfaceToken from onSurfaceCreated.
        if (surface != null) {
            if (SurfaceHandleManager.getInstance() != null) {
                try {
                    this.mSurfaceHandle = SurfaceHandleManager.getInstance().register(new SurfaceWrapper(surface, false));
                    nativeOnSurfaceCreatedWithSurfaceHandle(this.mNativeHandle, this.mSurfaceHandle);
                } catch (Exception e) {
                    MediaLog.log(6, "ucmedia", "onSurfaceCreated exception " + e);
                }
            } else {
                this.mSurfaceHandle = nativeOnSurfaceCreatedWithSurface(this.mNativeHandle, surface);
            }
        } else if (this.mSurfaceHandle == 0) {
        } else {
            // A null surface with a registered handle tears that handle down, then restores the
            // earlier surface: the kept token if any, otherwise onSurfaceCreated with mSurface. A
            // null surface with no handle does nothing.
            if (SurfaceHandleManager.getInstance() != null) {
                try {
                    if (this.mNativeHandle != 0) {
                        nativeOnSurfaceDestroyed(this.mNativeHandle, this.mSurfaceHandle);
                    }
                    SurfaceHandleManager.getInstance().unregister(this.mSurfaceHandle);
                } catch (Exception e2) {
                    MediaLog.log(6, "ucmedia", "onSurfaceDestroyed exception: " + e2);
                }
            } else {
                nativeOnSurfaceDestroyed(this.mNativeHandle, this.mSurfaceHandle);
            }
            // Zeroing the handle before the restore lets onSurfaceCreated pass its guard and
            // register mSurface again.
            this.mSurfaceHandle = 0;
            if (this.mSurfaceToken != 0) {
                if (this.mNativeHandle != 0) {
                    nativeOnSurfaceCreatedWithSurfaceHandle(this.mNativeHandle, this.mSurfaceToken);
                }
            } else if (this.mSurface != null) {
                onSurfaceCreated(this.mSurface);
            }
        }
    }

    /**
     * Takes the surface from a video player and, in surface handle mode, releases mSurfaceToken on
     * the native side and in SurfaceHandleManager.
     */
    public final void releaseSurface() {
        MediaPlayer player = this.mMediaPlayer;
        if (player != null && player.hasVideo()) {
            this.mMediaPlayer.setSurface(null);
        }
        if (this.mUseSurfaceHandleFlag) {
            if (SurfaceHandleManager.getInstance() != null) {
                try {
                    if (this.mNativeHandle != 0) {
                        nativeOnSurfaceDestroyed(this.mNativeHandle, this.mSurfaceToken);
                    }
                    SurfaceHandleManager.getInstance().unregister(this.mSurfaceToken);
                } catch (Exception e) {
                    MediaLog.log(6, "ucmedia", "onSurfaceDestroyed exception: " + e);
                }
            } else {
                if (this.mNativeHandle != 0) {
                    nativeOnSurfaceDestroyed(this.mNativeHandle, this.mSurfaceToken);
                }
            }
            // A zero token means onSurfaceChanged restores mSurface through onSurfaceCreated
            // rather than resending a released token.
            this.mSurfaceToken = 0;
        }
    }

    private void executeCommand(final int command, final int arg) {
        // Runs only on mHandler's looper; any other thread posts an ExecuteRunnable with the same
        // arguments and returns.
        if (Looper.myLooper() == this.mHandler.getLooper()) {
            if (this.mNativeHandle == 0 || this.mContainer == null) {
                MediaLog.log(5, this.mTag, "want to execute " + command + ", but I have already destroyed.");
                return;
            }
            // Command 5 with a fullscreen lock or a pending exit request calls
            // mContainer.exitFullscreen() and then falls through to nativeExecute(5); otherwise it
            // sends -69 in handle mode or message -89, calls showController and returns.
            if (command == 5) {
                if (this.mFullscreenLocked || this.mExitRequested) {
                    this.mExitRequested = false;
                    this.mContainer.exitFullscreen();
                } else {
                    if (this.mUseSurfaceHandleFlag) {
                        nativeExecute(this.mNativeHandle, -69, arg);
                    } else {
                        nativeOnMessage(this.mNativeHandle, -89, 0, 0);
                    }
                    showController();
                    return;
                }
            } else if (command == 4 && !this.mFullscreenLocked) {
                if (this.mUseSurfaceHandleFlag) {
                    nativeExecute(this.mNativeHandle, -68, arg);
                } else {
                    nativeOnMessage(this.mNativeHandle, -88, 0, 0);
                }
                hideController();
                return;
            }
            nativeExecute(this.mNativeHandle, command, arg);
            return;
        }
        this.mHandler.post(new ExecuteRunnable(this, command, arg));
    }

    public final void dispatchEvent(final String event, final long j, final long j2, final Object obj) {
        // Off the handler's looper the event is posted to it, so every branch below runs on that
        // thread.
        if (Looper.myLooper() != this.mHandler.getLooper()) {
            this.mHandler.post(new DispatchEventRunnable(this, event, j, j2, obj));
            return;
        }
        switch (event) {
            // j is passed to native as the message argument for code 106, truncated to int.
            case "onSetBGPlaying":
                if (this.mNativeHandle != 0) {
                    nativeOnMessage(this.mNativeHandle, 106, (int) j, 0);
                }
                break;
            case "onExitLittleWin":
                executeCommand(8, 0);
                this.mLittleWin = false;
                break;
            // The close button is hidden before entering the little window, and refreshLayout runs
            // after mLittleWin is set so shouldFloat sees the little window and declines to float.
            case "onEnterLittleWin":
                if (this.mIsFloating) {
                    this.mCloseButton.setVisibility(4);
                }
                executeCommand(7, 0);
                this.mLittleWin = true;
                refreshLayout();
                break;
            default:
                break;
        }
    }

    private void attachSideView() {
        // mSideMidY must be known before the side view is positioned; an already attached view or
        // a missing parent group leaves things as they are.
        computeSideMidY();
        if (this.mSideView != null && this.mSideView.getParent() == null && this.mParentGroup != null) {
            // Defaults of 50 wide and 150 high apply when the side view has no layout params; the
            // width is stored for the slide animations.
            int height = 150;
            int width = 50;
            ViewGroup.LayoutParams layoutParams = this.mSideView.getLayoutParams();
            if (layoutParams != null) {
                height = layoutParams.height;
                width = layoutParams.width;
            }
            this.mSideWidth = width;
            ((ViewGroup) this.mParentGroup.getParent()).addView(this.mSideView, -1, new FrameLayout.LayoutParams(width, height, 48));
            // The side view starts just off screen: x = -width on the left, or the container width
            // on the right, so a translation of -mSideWidth brings it into view.
            if (this.mSlideFromLeft) {
                this.mSideView.setX((float) (width * -1));
            } else {
                this.mSideView.setX((float) this.mVideoRect.width());
            }
            // Centered on mSideMidY: a 150 px view with mid 400 sits at y 325.
            this.mSideView.setY((float) (this.mSideMidY - height / 2));
            this.mSideView.requestLayout();
            this.mSideView.invalidate();
            this.mSideView.setOnClickListener(new SideViewClickListener(this));
        }
    }

    private void removeFromParents() {
        // Every removal below, including restoring the parent's layer type, runs only while the
        // wrapper still has a parent.
        if (this.mWrapper.getParent() == null) {
            return;
        }
        if (this.mWrapper.getParent() instanceof ViewGroup) {
            ((ViewGroup) this.mWrapper.getParent()).removeView(this.mWrapper);
        }
        if (this.mSuperToolbar != null && this.mSuperToolbar.getParent() instanceof ViewGroup) {
            ((ViewGroup) this.mSuperToolbar.getParent()).removeView(this.mSuperToolbar);
        }
        if (this.mExtendContent != null && this.mExtendContent.getParent() instanceof ViewGroup) {
            ((ViewGroup) this.mExtendContent.getParent()).removeView(this.mExtendContent);
        }
        if (this.mFloatMaskView != null && this.mFloatMaskView.getParent() instanceof ViewGroup) {
            ((ViewGroup) this.mFloatMaskView.getParent()).removeView(this.mFloatMaskView);
        }
        if (this.mParentGroup != null) {
            // Restores the layer type that refreshLayout saved before switching the parent to a
            // hardware layer for a wrapper placed behind the page.
            if (this.mLayerTypeSaved) {
                this.mLayerTypeSaved = false;
                this.mParentGroup.setLayerType(this.mOriginalLayerType, null);
            }
            this.mParentGroup = null;
        }
    }

    // Drops the floating and side states of the other bridges on the same page.
    private void resetOtherBridges() {
        // Nothing happens while this bridge is hidden at 2x2 or invisible.
        if (this.mLayoutHeight == 2 && this.mLayoutWidth == 2) {
            return;
        }
        if (getVisibility() == 4) {
            return;
        }
        // Only bridges with the same mPageId are touched. Each loses extend floating and
        // hide-to-side, and has mAllowFixed, mUseSideMargin and mAllowSideView cleared; nothing in
        // this class sets them back.
        for (MediaControllerBridge bridge : sLiveBridges) {
            if (bridge != this && this.mPageId.equals(bridge.mPageId)) {
                if (bridge.mExtendFloating && bridge.mShowExtendCloseButton) {
                    bridge.mShowExtendCloseButton = false;
                    ImageView closeButton = bridge.mExtendCloseButton;
                    if (closeButton != null) {
                        closeButton.setVisibility(4);
                    }
                    bridge.mExtendFloating = false;
                    bridge.layoutExtendView(bridge.mPosX, bridge.mPosY, bridge.mPosWidth, bridge.mPosHeight, bridge.mScrollOffsetX, bridge.mScrollOffsetY, false);
                }
                if (bridge.mHideToSide) {
                    View sideView = bridge.mSideView;
                    if (sideView != null) {
                        sideView.setVisibility(4);
                        View extendView = bridge.mExtendView;
                        if (extendView != null) {
                            extendView.setVisibility(0);
                        }
                        bridge.mHideToSide = false;
                    }
                }
                bridge.mAllowFixed = false;
                bridge.mUseSideMargin = false;
                bridge.mAllowSideView = false;
                bridge.hideSideView();
            }
        }
    }

    private void hideSideView() {
        // Runs only while a side view is shown. mSideAnimating makes onAnimationEnd call
        // refreshLayout once the 50 ms slide out finishes.
        if (this.mSideView != null && this.mSideShown) {
            MediaLog.info("ucmedia", "hide side view");
            this.mSideShown = false;
            this.mSideAnimating = true;
            if (this.mNativeHandle != 0) {
                nativeOnMessage(this.mNativeHandle, -90, 0, 1);
            }
            this.mEventListener.onMessage("onSideViewVisibilityChanged", 0, 1, null);
            ObjectAnimator ofFloat;
            if (this.mSlideFromLeft) {
                ofFloat = ObjectAnimator.ofFloat(this.mSideView, "translationX", new float[]{0.0f, (float) (this.mSideWidth * -1)});
            } else {
                ofFloat = ObjectAnimator.ofFloat(this.mSideView, "translationX", new float[]{0.0f, (float) this.mSideWidth});
            }
            ofFloat.setDuration(50);
            AnimatorSet animatorSet = new AnimatorSet();
            animatorSet.addListener(this);
            animatorSet.playSequentially(ofFloat);
            animatorSet.start();
        }
    }

    // Computes where the video goes: inline, floating, or hidden.
    private boolean updateLayout() {
        // While the floating window is being dragged, onTouchEvent moves the wrapper itself and
        // layout requests are ignored.
        if (this.mDragging) {
            return false;
        }
        int x = 0;
        // The surface transform is reset to identity on every pass.
        SurfaceTransform transform = this.mSurfaceTransform;
        transform.setTranslation(0, 0);
        transform.setScale(1.0F);
        int width;
        int height;
        int y;
        // The inline path needs the container out of fullscreen, the controller shown and a
        // container offset that isFlagClear accepts (0 to 31); otherwise the wrapper is hidden.
        if (!this.mContainer.isInFullscreenMode() && this.mShown && isFlagClear(this.mContainerOffset)) {
            width = this.mPosWidth;
            // Element sizes are at least 2, so an empty element becomes the 2x2 marker.
            if (width < 2) {
                width = 2;
            }
            height = this.mPosHeight;
            if (height < 2) {
                height = 2;
            }
            Rect rect = this.mContainer.getBounds();
            // The video size is recomputed as 16:9 from the container width when the element or
            // bounds change: width 1080 gives 1080 * 0.5625 = 607.5, stored as 607.
            if (this.mLayoutHeight != height || this.mLayoutWidth != width || this.mVideoWidth == 0 || this.mVideoHeight == 0 || !rect.equals(this.mVideoRect)) {
                this.mVideoRect = rect;
                this.mVideoWidth = rect.width();
                this.mVideoHeight = (int) (this.mVideoWidth * 0.5625F);
            }
            // Only an on-top bridge may float; a bridge behind the page follows the element
            // position at 1466.
            if (this.mOnTop) {
                // On entering float the listener gets the float type once, and it is reset to 0.
                // Native message -79 and the close button follow only when the default float is
                // enabled and the button was not disabled.
                if (shouldFloat()) {
                    if (!this.mIsFloating) {
                        LogHelper.appendAndLog(new StringBuilder("enter floating window, type: "), this.mFloatType, "ucmedia");
                        this.mEventListener.onMessage("onEnterFloatingWindow", this.mDefaultFloatDisabled ? 1L : 0L, this.mFloatType, null);
                        this.mFloatType = 0;
                        if (!this.mDefaultFloatDisabled) {
                            nativeOnMessage(this.mNativeHandle, -79, 0, 0);
                            if (!this.mHideFloatButton) {
                                this.mCloseButton.setVisibility(0);
                            }
                        }
                    }
                    hideSideView();
                    resetOtherBridges();
                    this.mIsFloating = true;
                    // The mask covers the element's original place in the page, in the same
                    // coordinates as the inline wrapper, and is only moved when its size or
                    // position differs.
                    if (this.mFloatMaskView != null) {
                        if (this.mFloatMaskView.getVisibility() == 4) {
                            this.mFloatMaskView.setVisibility(0);
                        }
                        if (this.mFloatMaskView.getVisibility() != 4) {
                            ViewGroup.LayoutParams layoutParams = this.mFloatMaskView.getLayoutParams();
                            if (layoutParams != null) {
                                int maskX = this.mPosX - this.mScrollOffsetX;
                                int maskY = this.mPosY + this.mTopInset - this.mScrollOffsetY;
                                if (layoutParams.height != this.mPosHeight || layoutParams.width != this.mPosWidth || this.mFloatMaskView.getX() != maskX || this.mFloatMaskView.getY() != maskY) {
                                    layoutParams.height = this.mPosHeight;
                                    layoutParams.width = this.mPosWidth;
                                    this.mFloatMaskView.setX((float) maskX);
                                    this.mFloatMaskView.setY((float) maskY);
                                    LogHelper.appendAndLog(new StringBuilder().append("playerID: ").append(this.mPlayerId).append(", layoutFloatMaskView x/y/w/h = ").append(maskX).append("/").append(maskY).append("/").append(this.mPosWidth).append("/"), this.mPosHeight, "ucmedia");
                                    this.mFloatMaskView.requestLayout();
                                    this.mFloatMaskView.invalidate();
                                }
                            }
                        }
                    }
                    // With the default float disabled the wrapper stays over the element, though
                    // mIsFloating is still set.
                    if (this.mDefaultFloatDisabled) {
                        x = this.mPosX - this.mScrollOffsetX;
                        y = this.mPosY + this.mTopInset - this.mScrollOffsetY;
                    } else {
                        // The floating wrapper is pinned full width at 16:9. Example: height 1800,
                        // inset 100 and margin 100 mean below past an offset of 1600; without the
                        // alternate layout below turns into above and y = mTopInset, with it y =
                        // 1800 - 607 = 1193.
                        int posY = this.mPosY;
                        int scrollY = this.mScrollOffsetY;
                        int offset = posY - scrollY;
                        boolean above = offset < 0;
                        boolean below = offset > this.mContainerHeight - this.mTopInset - sSideMargin;
                        // A 2x2 element before any position was reported is treated as below.
                        if (width == 2 && height == 2 && !this.mPositionLayerCreated) {
                            below = true;
                        }
                        if (below && !this.mUseAltLayout) {
                            below = false;
                            above = true;
                        }
                        y = above ? this.mTopInset : below ? this.mContainerHeight - this.mVideoHeight : posY + this.mTopInset - scrollY;
                        width = this.mVideoWidth;
                        height = this.mVideoHeight;
                    }
                } else {
                    // Leaving float notifies listener and native (-80) once, hides the mask and,
                    // for the default float, the close button.
                    if (this.mIsFloating) {
                        LogHelper.appendAndLog(new StringBuilder("exit floating window, id: "), this.mPlayerId, "ucmedia");
                        this.mEventListener.onMessage("onExitFloatingWindow", this.mDefaultFloatDisabled ? 1L : 0L, 0L, null);
                        nativeOnMessage(this.mNativeHandle, -80, 0, 0);
                        if (!this.mDefaultFloatDisabled) {
                            this.mCloseButton.setVisibility(4);
                        }
                        if (this.mFloatMaskView != null) {
                            this.mFloatMaskView.setVisibility(4);
                        }
                    }
                    this.mIsFloating = false;
                    x = this.mPosX - this.mScrollOffsetX;
                    int posY = this.mPosY;
                    int topInset = this.mTopInset;
                    int scrollY = this.mScrollOffsetY;
                    y = posY + topInset - scrollY;
                    // Example: inset 100, element height 300, posY 0, scrollY 250: offset -250 is
                    // below 100 - 300 = -200 and y = -150 is negative, so the element counts as
                    // above.
                    int topLimit = sBottomLimit - this.mPosHeight;
                    int offset = posY - scrollY;
                    boolean above = offset < topLimit && y < 0;
                    boolean below = offset > this.mContainerHeight - topInset - sSideMargin;
                    // Back inside the viewport the side click and auto-float-below flags are
                    // dropped and any side view is hidden.
                    if (!above && !below) {
                        this.mSideClicked = false;
                        this.mAutoFloatBelow = false;
                        hideSideView();
                        resetOtherBridges();
                    } else if (this.mDurationSec > 30 && this.mSideView != null && !this.mDisableFloat && !this.mSideShown && this.mAllowSideView && this.mExtendView == null && !this.mLittleWin && !this.mFullscreen) {
                        MediaLog.info("ucmedia", "show side view");
                        this.mSideShown = true;
                        attachSideView();
                        if (this.mNativeHandle != 0) {
                            nativeOnMessage(this.mNativeHandle, -90, 1, 1);
                        }
                        this.mEventListener.onMessage("onSideViewVisibilityChanged", 1, 1, null);
                        ObjectAnimator ofFloat;
                        if (this.mSlideFromLeft) {
                            ofFloat = ObjectAnimator.ofFloat(this.mSideView, "translationX", new float[]{(float) (this.mSideWidth * -1), 0.0f});
                        } else {
                            ofFloat = ObjectAnimator.ofFloat(this.mSideView, "translationX", new float[]{0.0f, (float) (this.mSideWidth * -1)});
                        }
                        ofFloat.setDuration(50);
                        AnimatorSet animatorSet = new AnimatorSet();
                        animatorSet.addListener(this);
                        animatorSet.playSequentially(ofFloat);
                        animatorSet.start();
                    }
                }
            } else {
                // A bridge behind the page mirrors the element position, with scroll and top inset
                // applied.
                x = this.mPosX - this.mScrollOffsetX;
                y = this.mPosY - this.mScrollOffsetY + this.mTopInset;
            }
        } else {
            // The hidden state keeps the last y and uses the 2x2 marker at x -2, which
            // layoutInternal treats as hidden.
            LogHelper.appendAndLog(new StringBuilder("move to hide, id: "), this.mPlayerId, "ucmedia");
            x = -2;
            y = this.mLayoutY;
            if (this.mFloatMaskView != null) {
                this.mFloatMaskView.setVisibility(4);
            }
            width = 2;
            height = 2;
        }
        return layoutInternal(x, y, width, height);
    }

    private void attachWrapper() {
        // A view can have only one parent in Android, so the old wrapper is detached and this
        // controller removed from it before a new wrapper takes it.
        if (this.mContainer == null) {
            return;
        }
        if (this.mWrapper != null) {
            if (this.mWrapper.getParent() != null) {
                ((ViewGroup) this.mWrapper.getParent()).removeView(this.mWrapper);
            }
            this.mWrapper.removeView(this);
        }
        this.mWrapper = new FloatWrapperView(this, this.mContainer.getContext());
        this.mWrapper.addView(this, new FrameLayout.LayoutParams(-1, -1));
    }

    private void removeExtendView() {
        // Returns when there is no extend view, so repeated calls do nothing; otherwise the close
        // button, content and view are each hidden, detached and released.
        if (this.mExtendView == null) {
            return;
        }
        MediaLog.info("ucmedia", "remove extend view");
        if (this.mExtendCloseButton != null) {
            this.mExtendCloseButton.setVisibility(4);
        }
        if (this.mExtendCloseButton != null && this.mExtendCloseButton.getParent() != null) {
            ((ViewGroup) this.mExtendCloseButton.getParent()).removeView(this.mExtendCloseButton);
        }
        if (this.mExtendContent != null) {
            this.mExtendContent.setVisibility(4);
        }
        if (this.mExtendContent != null && this.mExtendContent.getParent() != null) {
            ((ViewGroup) this.mExtendContent.getParent()).removeView(this.mExtendContent);
        }
        this.mExtendView.setVisibility(4);
        if (this.mExtendView.getParent() != null) {
            ((ViewGroup) this.mExtendView.getParent()).removeView(this.mExtendView);
        }
        this.mExtendContent = null;
        this.mExtendCloseButton = null;
        this.mExtendView = null;
        // Without an extend view the hide-to-side and extend-floating states are reset.
        this.mHideToSide = false;
        this.mExtendFloating = false;
        MediaLog.debug("removeExtendView");
    }

    private boolean shouldFloat() {
        // Above means the element top has scrolled past the top; below uses sSideMargin only when
        // mUseSideMargin is set.
        int offset = this.mPosY - this.mScrollOffsetY;
        boolean above = offset < 0;
        int bottomMargin = this.mUseSideMargin ? sSideMargin : 0;
        boolean below = offset > this.mContainerHeight - this.mTopInset - bottomMargin;
        // Checks other shown, visible, positioned bridges on the same page. If this one is in the
        // viewport and playing while the other is not, the other's mIsFloating is cleared and this
        // one does not float.
        for (MediaControllerBridge bridge : sLiveBridges) {
            if (bridge != this && bridge.mShown && bridge.mPageId.equals(this.mPageId) && bridge.getVisibility() != 4
                    && (bridge.mPosHeight != 2 || bridge.mPosWidth != 2)) {
                if (!above && !below && this.mPlaying && getVisibility() == 0 && !bridge.mPlaying) {
                    bridge.mIsFloating = false;
                }
                int floatY;
                if (above) {
                    floatY = this.mTopInset;
                } else {
                    if (!below) {
                        this.mFloating = false;
                        return false;
                    }
                    floatY = this.mContainerHeight - this.mPosHeight;
                }
                int otherY = bridge.mLayoutY;
                // Rejects floating when the float slot overlaps another bridge. Example: a top
                // slot 100 to 400 and another video at mLayoutY 350, 300 high (350 to 650): 100 <=
                // 650 and 400 >= 350, so it overlaps.
                if (floatY <= bridge.mPosHeight + otherY && floatY + this.mPosHeight >= otherY) {
                    Log.e("ucmedia", new StringBuilder("Overlap with other <video>, not floating, current id: ").append(this.mPlayerId).append(", overlap id: ").append(bridge.mPlayerId).toString());
                    this.mFloating = false;
                    return false;
                }
            }
        }
        if (this.mVideoWidth * this.mVideoHeight > this.mMaxFloatArea) {
            MediaLog.info("ucmedia", "May take up too much screen space\uff0c not floating");
            this.mFloating = false;
            return false;
        }
        // mUserClosed is consumed here, so only the layout pass right after a user close refuses
        // to float for this reason.
        if (this.mUserClosed) {
            this.mUserClosed = false;
            MediaLog.info("ucmedia", "User close, not floating");
            this.mFloating = false;
            return false;
        }
        if (!this.mLittleWin && !this.mFullscreen) {
            if (!above && !below) {
                if (this.mFloating) {
                    MediaLog.info("ucmedia", "Within the viewport, not floating");
                }
                this.mFloating = false;
                return false;
            }
            // The one-shot triggers are checked in order: side view click, play while the extend
            // view floats, then an existing float. Each consumed flag is cleared.
            if (this.mSideClicked) {
                MediaLog.info("ucmedia", "Click side view, trigger floating");
                this.mSideClicked = false;
                this.mFloating = true;
                return true;
            }
            if (this.mPlayWhileExtendFloating) {
                MediaLog.info("ucmedia", "User play when extend view floating, hold floating");
                this.mPlayWhileExtendFloating = false;
                this.mFloating = true;
                return true;
            }
            if (this.mIsFloating) {
                MediaLog.info("ucmedia", "Floating and not within viewport, keep floating");
                this.mFloating = true;
                return true;
            }
            // With no reported position, floating needs auto-float-below.
            if (this.mPosWidth == 2 && this.mPosHeight == 2 && !this.mAutoFloatBelow) {
                MediaLog.info("ucmedia", "Have no valid view position, not floating");
                this.mFloating = false;
                return false;
            }
            boolean shouldFloat;
            // Floats only when above, or below with auto-float-below, floating not disabled,
            // duration over 30 s and playing. Example: below, auto on, 45 s, playing gives true;
            // auto is then cleared and type 1 set, and later passes keep floating through
            // mIsFloating.
            if (!above && (!below || !this.mAutoFloatBelow) || this.mDisableFloat || this.mDurationSec <= 30 || !this.mPlaying) {
                shouldFloat = false;
            } else {
                shouldFloat = true;
            }
            if (this.mFloating != shouldFloat) {
                LogHelper.appendAndLog(new StringBuilder("Disable floating: ").append(this.mDisableFloat)
                        .append(", duration: ").append(this.mDurationSec).append(", playing: ").append(this.mPlaying).append(", should floating: ")
                        .append(shouldFloat).append(", auto float when below viewport: ").append(this.mAutoFloatBelow)
                        .append(", view position layer created: ").append(this.mPositionLayerCreated).append(", id: "), this.mPlayerId, "ucmedia");
                this.mFloating = shouldFloat;
            }
            if (shouldFloat && this.mAutoFloatBelow) {
                this.mAutoFloatBelow = false;
                this.mFloatType = 1;
            }
            return shouldFloat;
        }
        MediaLog.info("ucmedia", new StringBuilder("little win: ").append(this.mLittleWin).append(", fullscreen: ")
                .append(this.mFullscreen).append(", not floating").toString());
        this.mFloating = false;
        return false;
    }

    @Override
    public final int getCurrentPosition() {
        MediaPlayer player = this.mMediaPlayer;
        // Without a player the last seek target is reported, so a seek made before attach is still
        // visible.
        return player != null ? player.getCurrentPosition() : this.mSeekTarget;
    }

    @Override
    public final void suspendOtherControllers() {
        // Every other live bridge is marked suspended; one that shows its controls first gets
        // notifyState(10).
        Iterator<MediaControllerBridge> iterator = sLiveBridges.iterator();
        while (iterator.hasNext()) {
            BaseMediaController other = iterator.next();
            if (other == this) {
                continue;
            }
            if (other.mControlsShowing) {
                other.notifyState(10);
            }
            other.mSuspended = true;
        }
    }

    @Override
    public final void refreshLayout() {
        // After destroy() the container is null and nothing is laid out.
        if (this.mContainer == null) {
            return;
        }
        ViewParent parent = this.mWrapper.getParent();
        int x = 0;
        // A detached wrapper is rebuilt and inserted into the video parent's parent: appended on
        // top together with the mask, or at index 0 behind the page after saving the parent's
        // layer type and switching it to a hardware layer (type 2).
        if (parent == null && this.mContainer != null) {
            attachWrapper();
            this.mParentGroup = this.mContainer.getVideoParent();
            if (this.mOnTop) {
                if (this.mWrapper.getParent() != null) {
                    ((ViewGroup) this.mWrapper.getParent()).removeView(this.mWrapper);
                }
                ((ViewGroup) this.mParentGroup.getParent()).addView(this.mWrapper, -1, new FrameLayout.LayoutParams(-2, -2, 48));
                if (this.mFloatMaskView != null) {
                    if (this.mFloatMaskView.getParent() != null) {
                        ((ViewGroup) this.mFloatMaskView.getParent()).removeView(this.mFloatMaskView);
                    }
                    ((ViewGroup) this.mParentGroup.getParent()).addView(this.mFloatMaskView, -1, new FrameLayout.LayoutParams(-2, -2, 48));
                }
            } else {
                if (this.mWrapper.getParent() != null) {
                    ((ViewGroup) this.mWrapper.getParent()).removeView(this.mWrapper);
                }
                this.mOriginalLayerType = this.mParentGroup.getLayerType();
                this.mLayerTypeSaved = true;
                this.mParentGroup.setLayerType(2, null);
                ((ViewGroup) this.mParentGroup.getParent()).addView(this.mWrapper, 0, new FrameLayout.LayoutParams(-2, -2, 48));
            }
        }
        // The super toolbar is attached the first time it is seen without a parent, full width at
        // the top.
        if (this.mSuperToolbar != null && this.mSuperToolbar.getParent() == null) {
            ((ViewGroup) this.mParentGroup.getParent()).addView(this.mSuperToolbar, -1, new FrameLayout.LayoutParams(-1, -2, 48));
        }
        if (this.mFullscreen) {
            int top;
            int height;
            // In container fullscreen the wrapper fills the parent below mFullscreenTop; otherwise
            // it covers the visible part of its parent, for example a visible rect starting at
            // 0,200 puts it at y 200.
            if (this.mContainer.isInFullscreenMode()) {
                top = this.mFullscreenTop;
                height = -1;
            } else {
                Rect rect = new Rect();
                View wrapperParent = (View) this.mWrapper.getParent();
                if (wrapperParent == null) {
                    return;
                }
                wrapperParent.getLocalVisibleRect(rect);
                x = rect.left;
                top = rect.top;
                height = wrapperParent.getHeight();
            }
            layoutInternal(x, top, -1, height);
        } else {
            updateLayout();
        }
    }

    @Override
    public final void onRenderStarted() {
        // Native code hears about the first render even when the wrapper is hidden, but the
        // follow-up runnable is only posted when neither side is the 2 px marker.
        if (this.mNativeHandle != 0) {
            nativeOnMessage(this.mNativeHandle, -78, 0, 0);
        }
        if (this.mLayoutWidth != 2 && this.mLayoutHeight != 2) {
            this.mHandler.post(new RenderStartRunnable(this));
        }
    }

    @Override
    public final void onInteractionStart() {
        if (this.mNativeHandle != 0) {
            nativeOnMessage(this.mNativeHandle, 52, 0, 0);
        }
    }

    @Override
    public final void onInteractionEnd() {
        if (this.mNativeHandle != 0) {
            nativeOnMessage(this.mNativeHandle, 53, 0, 0);
        }
    }

    public final void computeSideMidY() {
        // A positive value is kept, so only the first call, or a value set by layoutExtendView,
        // counts. Example: parent width 1080 gives 607; inset 100 gives 607 * 0.5 + 100 = 403.5,
        // stored as 403.
        if (this.mSideMidY > 0) {
            return;
        }
        int videoHeight = (int) (this.mContainer.getVideoParent().getWidth() * 0.5625F);
        int topInset = this.mTopInset;
        this.mDragThreshold = this.mTouchSlop * 5;
        this.mSideMidY = (int) (videoHeight * 0.5 + topInset);
        LogHelper.appendAndLog(new StringBuilder("side view mid y: "), this.mSideMidY, "ucmedia");
    }

    public final void notifyFirstRender() {
        // Sent once per playback start or seek; case 3, seekTo and case -72 reset the flag. The
        // time argument keeps only the low 32 bits of the millisecond clock.
        if (this.mPlaying && !this.mFirstFrameSent) {
            this.mFirstFrameSent = true;
            MediaLog.info("mediaperf", "notify first render");
            if (this.mNativeHandle != 0) {
                nativeOnMessage(this.mNativeHandle, 105, (int) System.currentTimeMillis(), 0);
            }
        }
    }

    /**
     * Native entry points take the peer handle as their first argument.
     */
    private native void nativeExecute(long j, int i, int i2);

    private native void nativeOnMessage(long j, int i, int i2, int i3);

    private native int nativeOnSurfaceCreatedWithSurface(long j, Surface surface);

    private native void nativeOnSurfaceCreatedWithSurfaceHandle(long j, int i);

    private native void nativeOnSurfaceDestroyed(long j, int i);

    public static boolean isFlagClear(int i) {
        // True only when no bit above the lowest five is set, that is for 0 to 31. Example: 16 is
        // accepted, 40 and -1 are not.
        return (i & -32) == 0;
    }

    public static DefaultCloseButton createCloseButton(Context context, View.OnClickListener onClickListener) {
        // The button gets the loaded close image, a fixed id and no padding; a null listener
        // leaves it without a click handler.
        DefaultCloseButton defaultCloseButton = new DefaultCloseButton(context);
        defaultCloseButton.setImageBitmap(ImageResources.loadImage(context, "close"));
        defaultCloseButton.setId(2130837524);
        defaultCloseButton.setPadding(0, 0, 0, 0);
        if (onClickListener != null) {
            defaultCloseButton.setOnClickListener(onClickListener);
        }
        return defaultCloseButton;
    }

    private void showExtendFromSide(boolean animated) {
        // Does nothing unless the extend view is hidden to the side. mShowingExtend makes
        // onAnimationEnd clear the flags and relay the extend view once the animation ends.
        if (this.mHideToSide) {
            this.mHideToSide = false;
            MediaLog.info("ucmedia", "Try to hide Side View and show Extend View, mHideToSide: " + this.mHideToSide);
            this.mEventListener.onMessage("onSideViewVisibilityChanged", 0, 0, null);
            if (this.mNativeHandle != 0) {
                nativeOnMessage(this.mNativeHandle, -90, 0, 0);
            }
            this.mExtendView.setVisibility(0);
            this.mShowingExtend = true;
            ObjectAnimator ofFloat;
            if (this.mSlideFromLeft) {
                ofFloat = ObjectAnimator.ofFloat(this.mSideView, "translationX", new float[]{0.0f, (float) (this.mSideWidth * -1)});
            } else {
                ofFloat = ObjectAnimator.ofFloat(this.mSideView, "translationX", new float[]{0.0f, (float) this.mSideWidth});
            }
            ofFloat.setDuration(50);
            this.mExtendView.getLayoutParams();
            // Single-value animators start from the view's current value, so the extend view
            // returns to x translation 0 and y translation mTopInset while fading in over 250 ms.
            ObjectAnimator ofFloat2 = ObjectAnimator.ofFloat(this.mExtendView, "translationX", new float[]{0.0f});
            ObjectAnimator ofFloat3 = ObjectAnimator.ofFloat(this.mExtendView, "translationY", new float[]{(float) this.mTopInset});
            ObjectAnimator ofFloat4 = ObjectAnimator.ofFloat(this.mExtendView, "alpha", new float[]{0.0f, 1.0f});
            AnimatorSet animatorSet = new AnimatorSet();
            animatorSet.setDuration(250);
            animatorSet.setInterpolator(new AccelerateDecelerateInterpolator());
            animatorSet.playTogether(new Animator[]{ofFloat2, ofFloat3, ofFloat4});
            AnimatorSet animatorSet2 = new AnimatorSet();
            // Animated: the side view slides out in 50 ms, then the extend view slides back.
            // Otherwise only the side view slides and the extend view appears at full alpha at
            // once.
            if (animated) {
                animatorSet2.playSequentially(new Animator[]{ofFloat, animatorSet});
            } else {
                animatorSet2.playSequentially(new Animator[]{ofFloat});
                this.mExtendView.setVisibility(0);
                this.mExtendView.setAlpha(1.0f);
            }
            animatorSet2.addListener(this);
            animatorSet2.start();
        }
    }

    private void hideToSide(boolean animated) {
        // An extend view under 10 px in both sides, or a bridge without the side margin, is left
        // alone.
        if (this.mExtendView != null && this.mExtendView.getWidth() < 10 && this.mExtendView.getHeight() < 10) {
            return;
        }
        if (!this.mUseSideMargin) {
            return;
        }
        this.mAllowFixed = false;
        this.mHideToSide = true;
        this.mHidingToSide = true;
        // The sentinel makes layoutExtendView record a new drag start and side mid y the next time
        // the extend view floats.
        this.mExtendDragY = -99999;
        // A floating extend view first leaves float (native -87), then listener and native hear
        // that the side view becomes visible.
        if (this.mNativeHandle != 0 && this.mExtendFloating) {
            MediaLog.info("ucmedia", "extend view exit float");
            nativeOnMessage(this.mNativeHandle, -87, 0, 0);
            this.mEventListener.onMessage("onExitExtendViewFloatWindow", 0, 0, null);
        }
        this.mEventListener.onMessage("onSideViewVisibilityChanged", 1, 0, null);
        if (this.mNativeHandle != 0) {
            nativeOnMessage(this.mNativeHandle, -90, 1, 0);
        }
        this.mExtendFloating = false;
        int width = this.mVideoRect.width();
        // The extend view slides one container width off screen, left or right, while fading out
        // over 500 ms.
        ObjectAnimator ofFloat = ObjectAnimator.ofFloat(this.mExtendView, "translationX", new float[]{0.0f, (float) width});
        if (this.mSlideFromLeft) {
            ofFloat = ObjectAnimator.ofFloat(this.mExtendView, "translationX", new float[]{0.0f, (float) (width * -1)});
        }
        ObjectAnimator ofFloat2 = ObjectAnimator.ofFloat(this.mExtendView, "alpha", new float[]{1.0f, 0.0f});
        AnimatorSet animatorSet = new AnimatorSet();
        animatorSet.setDuration(500);
        animatorSet.setInterpolator(new AccelerateDecelerateInterpolator());
        animatorSet.playTogether(new Animator[]{ofFloat, ofFloat2});
        attachSideView();
        ObjectAnimator ofFloat3;
        if (this.mSlideFromLeft) {
            ofFloat3 = ObjectAnimator.ofFloat(this.mSideView, "translationX", new float[]{(float) (this.mSideWidth * -1), 0.0f});
        } else {
            ofFloat3 = ObjectAnimator.ofFloat(this.mSideView, "translationX", new float[]{0.0f, (float) (this.mSideWidth * -1)});
        }
        ofFloat3.setDuration(50);
        // A running side animation is cancelled before a new one starts.
        if (this.mSideAnimator != null) {
            this.mSideAnimator.cancel();
        }
        // Animated: a 100 ms delay, the slide and fade, then the 50 ms side slide in. Otherwise
        // the extend view is put at its stored size at x = -width at once and only the side view
        // animates.
        if (animated) {
            this.mSideAnimator = new AnimatorSet();
            this.mSideAnimator.addListener(this);
            this.mSideAnimator.playSequentially(new Animator[]{animatorSet, ofFloat3});
            this.mSideAnimator.setStartDelay(100);
            this.mSideAnimator.start();
        } else {
            if (this.mExtendView != null) {
                ViewGroup.LayoutParams layoutParams = this.mExtendView.getLayoutParams();
                if (layoutParams != null) {
                    layoutParams.width = this.mExtendWidth;
                    layoutParams.height = this.mExtendHeight;
                }
                this.mExtendView.setX((float) (width * -1));
                this.mExtendView.setY((float) this.mTopInset);
                this.mExtendView.requestLayout();
            }
            AnimatorSet animatorSet2 = new AnimatorSet();
            animatorSet2.addListener(this);
            animatorSet2.playSequentially(new Animator[]{ofFloat3});
            animatorSet2.start();
        }
    }

    private void layoutExtendView(int posX, int posY, int w, int h, int scrollX, int scrollY, boolean z) {
        // Nothing is done without an extend view or while playing.
        if (this.mExtendView == null) {
            return;
        }
        if (this.mPlaying) {
            return;
        }
        // On first use the extend view is added above the page, the content moved into it, and the
        // close button placed at 78x78 in the top left corner.
        if (this.mExtendView.getParent() == null) {
            if (this.mParentGroup == null && this.mContainer.getVideoParent() != null) {
                this.mParentGroup = this.mContainer.getVideoParent();
            }
            if (this.mParentGroup != null && this.mParentGroup.getParent() != null) {
                ((ViewGroup) this.mParentGroup.getParent()).addView(this.mExtendView, -1, new FrameLayout.LayoutParams(-2, -2, 48));
                if (!(this.mExtendContent == null || this.mExtendContent.getParent() == null)) {
                    ((ViewGroup) this.mExtendContent.getParent()).removeView(this.mExtendContent);
                }
                this.mExtendView.addView(this.mExtendContent, -1, new FrameLayout.LayoutParams(-1, -1, 48));
                if (this.mExtendCloseButton != null) {
                    if (this.mExtendCloseButton.getParent() != null) {
                        ((ViewGroup) this.mExtendCloseButton.getParent()).removeView(this.mExtendCloseButton);
                    }
                    RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(78, 78);
                    layoutParams.addRule(9);
                    layoutParams.addRule(10);
                    this.mExtendView.addView(this.mExtendCloseButton, -1, layoutParams);
                }
            }
        }
        ViewGroup.LayoutParams layoutParams2 = this.mExtendView.getLayoutParams();
        if (layoutParams2 == null) {
            return;
        }
        // The bottom margin is the element height with the alternate layout, sSideMargin when the
        // side margin is used, otherwise 0. Example: side margin, h 300 gives a top limit of -200;
        // posY 100, scrollY 400, inset 100 give offset -300 and y -200, so above.
        boolean useAltLayout = this.mUseAltLayout;
        int bottomMargin = useAltLayout ? h : 0;
        boolean useSideMargin = this.mUseSideMargin;
        if (useSideMargin) {
            bottomMargin = sSideMargin;
        }
        int topLimit = useSideMargin ? sBottomLimit - h : 0;
        int offset = posY - scrollY;
        boolean above = offset < topLimit && posY + this.mTopInset - scrollY < 0;
        boolean below = offset > this.mContainerHeight - this.mTopInset - bottomMargin;
        // Without the alternate layout, below is handled as above, so the extend view pins to the
        // top.
        if (below && !useAltLayout) {
            below = false;
            above = true;
        }
        boolean tooShort;
        // With auto side on and a duration under mSideMinDuration, an off-screen element does not
        // float; tooShort records it was off screen. Example: 120 s against 180 while above gives
        // tooShort true, above false.
        if (this.mAutoSideEnabled && this.mDurationSec < this.mSideMinDuration) {
            tooShort = above || below;
            below = false;
            above = false;
        } else {
            tooShort = false;
        }
        int x = posX - scrollX;
        int y = posY + this.mTopInset - scrollY;
        // For the 2x2 marker the default size is used and pinned (bottom with the alternate
        // layout, else top) only when the close button is shown, fixing is allowed, no position
        // came yet and the video is not too short; otherwise it counts as in view.
        if (w == 2 && h == 2) {
            if (this.mShowExtendCloseButton && this.mAllowFixed && !this.mPositionLayerCreated && !tooShort) {
                w = this.mDefaultWidth;
                h = this.mDefaultHeight;
                if (useAltLayout) {
                    above = false;
                    below = true;
                } else {
                    above = true;
                    below = false;
                }
            } else {
                below = false;
                above = false;
            }
        }
        // Locked extend views without a close button are hidden while off screen and shown again
        // on return.
        if (this.mLockExtend && !this.mShowExtendCloseButton) {
            if (!above && !below) {
                if (this.mExtendHidden) {
                    this.mExtendHidden = false;
                    this.mExtendView.setVisibility(0);
                }
            } else {
                this.mExtendView.setVisibility(4);
                this.mExtendHidden = true;
            }
        }
        if (this.mShowExtendCloseButton) {
            // Back in view, unless too short or called with z, the extend view leaves float: a
            // running hide-to-side is cancelled and finished through onAnimationEnd, native gets
            // -87, the side view is swapped back, and a real size turns fixing off.
            if (!above && !below) {
                if (!tooShort && !z) {
                    if (this.mExtendCloseButton != null) {
                        this.mExtendCloseButton.setVisibility(4);
                    }
                    if (this.mHidingToSide && this.mSideAnimator != null && !z) {
                        MediaLog.info("ucmedia", "Cancel hide to side animation");
                        this.mSideAnimator.cancel();
                        onAnimationEnd(this.mSideAnimator);
                        this.mSideAnimator = null;
                    }
                    if (this.mNativeHandle != 0 && this.mExtendFloating) {
                        MediaLog.info("ucmedia", "extend view exit float");
                        nativeOnMessage(this.mNativeHandle, -87, 0, 0);
                        this.mEventListener.onMessage("onExitExtendViewFloatWindow", 0, 0, null);
                    }
                    showExtendFromSide(false);
                    this.mExtendFloating = false;
                    if (w != 2 || h != 2) {
                        this.mAllowFixed = false;
                    }
                }
            } else if (this.mAllowFixed) {
                w = this.mContainer.getVideoParent().getWidth();
                h = (int) (((float) w) * 0.5625f);
                this.mExtendHeight = h;
                this.mExtendWidth = w;
                if (below) {
                    y = this.mContainerHeight - h;
                } else if (above) {
                    y = this.mTopInset;
                }
                if (!this.mExtendFloating && !z) {
                    MediaLog.debug("extend view enter float");
                    this.mEventListener.onMessage("onEnterExtendViewFloatWindow", 0, 0, null);
                    if (this.mNativeHandle != 0) {
                        nativeOnMessage(this.mNativeHandle, -83, 0, 0);
                    }
                    this.mExtendFloating = true;
                    this.mFloatType = 1;
                }
                // The first float with the side margin records the drag start y, the drag
                // threshold and the side mid y from this placement.
                if (this.mUseSideMargin && this.mExtendDragY == -99999 && !this.mHideToSide) {
                    this.mExtendDragY = y;
                    this.mDragThreshold = this.mTouchSlop * 5;
                    this.mSideMidY = (int) (h * 0.5 + y);
                }
                if (this.mExtendCloseButton != null) {
                    this.mExtendCloseButton.setVisibility(0);
                }
                x = 0;
            } else {
                computeSideMidY();
                if (this.mExtendCloseButton != null) {
                    this.mExtendCloseButton.setVisibility(4);
                }
                if (!this.mHideToSide) {
                    hideToSide(false);
                }
            }
        }
        // When hidden to the side, the animations own the extend view's position, so no geometry
        // is applied.
        if (this.mHideToSide) {
            return;
        }
        layoutParams2.height = h;
        layoutParams2.width = w;
        this.mExtendView.setX((float) x);
        this.mExtendView.setY((float) y);
        LogHelper.appendAndLog(new StringBuilder().append("layoutExtendView ").append(this.mExtendContent).append(", x/y/w/h = ").append(x).append("/").append(y).append("/").append(w).append("/"), h, "ucmedia");
        this.mExtendView.requestLayout();
    }

    @Override
    public final boolean onTouchEvent(MotionEvent motionEvent) {
        // A floating window consumes all touches. Without relay, vertical moves shift the wrapper
        // by the distance from the down point while mDragging blocks updateLayout; on release a
        // total movement above half the panel width (120 if it is 0 or less) reports
        // onEnterLittleWin.
        if (this.mIsFloating) {
            if (!this.mUseTouchRelay) {
                if (motionEvent.getAction() == 0) {
                    this.mTouchStartY = motionEvent.getY();
                    this.mMoveDistance = 0;
                } else if (motionEvent.getAction() == 2) {
                    if (this.mTouchStartY != -1.0f) {
                        this.mDragging = true;
                        int y = (int) (motionEvent.getY() - this.mTouchStartY);
                        this.mMoveDistance += Math.abs(y);
                        layoutInternal(this.mLayoutX, this.mLayoutY + y, this.mLayoutWidth, this.mLayoutHeight);
                    }
                } else if (motionEvent.getAction() == 1) {
                    // Example: panel width 400 gives 200, so 250 px of total vertical movement
                    // triggers the little window on release.
                    int a = this.mPanelWidth / 2;
                    int i = a <= 0 ? 120 : a;
                    if (this.mMoveDistance > i) {
                        this.mEventListener.onMessage("onEnterLittleWin", 0, 0, null);
                    }
                    this.mTouchStartY = -1.0f;
                    this.mDragging = false;
                }
                return true;
            }
            // Relay mode holds a copy of the down event; the first move forwards it and then the
            // move to the container, an up after moves is forwarded, and an up after an untouched
            // down is dropped with the held copy.
            if (motionEvent.getAction() == 0) {
                this.mPendingTouch = MotionEvent.obtain(motionEvent);
            } else if (motionEvent.getAction() == 2) {
                if (this.mPendingTouch != null) {
                    this.mContainer.dispatchTouch(this.mPendingTouch);
                    this.mPendingTouch = null;
                }
                this.mContainer.dispatchTouch(motionEvent);
            } else if (motionEvent.getAction() == 1) {
                if (this.mPendingTouch == null) {
                    this.mContainer.dispatchTouch(motionEvent);
                }
                this.mPendingTouch = null;
            }
            return true;
        }
        // Outside floating, a down on a pinned controller toggles its controls before the base
        // class handles the touch.
        if (motionEvent.getAction() == 0 && this.mPinned) {
            toggleControls();
        }
        return super.onTouchEvent(motionEvent);
    }

    @CalledByNative
    public void setPoster(String poster) {
        // The poster goes straight to the container; this must not be called after destroy(),
        // which clears mContainer.
        this.mContainer.setPoster(poster);
    }

    @CalledByNative
    public void shouldProvideSurfaceNow() {
        // refreshLayout attaches the wrapper to the view tree when it is detached and lays it out.
        refreshLayout();
    }

    @CalledByNative
    public void setSrcWhenDeferLoad(String src) {
        // The new source reaches listeners as the object argument of onSetSrc.
        dispatchEventWith("onSetSrc", 0, 0, src);
    }
}
