/*
 * Splash-ad container view that measures the space it gets, installs a fetched ad view either
 * directly or through a transition animator, and starts or stops the ad controller as layout,
 * window visibility, screen on/off broadcasts and activity lifecycle change. The running flag
 * records whether controller.start() has been called; resetState, setup, onAdResponse, resumeAds
 * and pauseAds change it, and the screen and visibility handlers read it. applyAttributes resets
 * the refresh state and then reads XML attributes. setup passes refreshInterval to the controller
 * and starts it at once when noAutoRefresh is set. A screen receiver is kept in screenReceiver so
 * it is not registered twice, and it is released when the window hides or the activity is
 * destroyed.
 */
package cj.mobile.zy.ad.internal.view;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.webkit.WebView;
import android.widget.FrameLayout;

import java.lang.reflect.Field;

import cj.ad.R;
import cj.mobile.zy.ad.AdSize;
import cj.mobile.ad.internal.AdConfig;
import cj.mobile.ad.internal.AdType2;
import cj.mobile.zy.ad.internal.animation.Animator;
import cj.mobile.zy.ad.internal.animation.TransitionDirection;
import cj.mobile.zy.ad.internal.animation.TransitionType;
import cj.mobile.zy.ad.internal.network.response.AdResponse;
import cj.mobile.zy.ad.internal.utilities.HaoboLog;
import cj.mobile.zy.ad.internal.utilities.WebviewUtil;
import cj.mobile.zy.ad.internal.video.AdVideoView;
import cj.mobile.zy.ad.utils.net;

public class SplashAdViewImpl extends AdViewImpl {

    /**
     * Refresh period in milliseconds as stored by setAutoRefreshInterval: a positive value is at
     * least 10000, and zero or below (-1 after a reset) means no timed refresh.
     */
    public int refreshInterval;
    public boolean shouldReloadOnResume;

    public boolean expandsToFitScreenWidth;
    public boolean resizeAdToFitContainer;
    /**
     * Becomes true once onLayout accepts a measured size; until then every layout re-measures the
     * view and clears the ad view.
     */
    public boolean sizeApplied;
    /**
     * Holds ad views whenever the transition type is not NONE; the transition getters and setters
     * below read and write its settings.
     */
    public Animator transitionAnimator;

    /**
     * Set when a screen on/off receiver is created and cleared by unregisterScreenReceiver;
     * registerScreenReceiver returns early while it is non-null.
     */
    public BroadcastReceiver screenReceiver;

    /**
     * 广告控制器是否已启动
     */
    public boolean running;

    /**
     * Alignment of the ad view inside this container; getGravity maps each value to a pair of
     * Gravity flags, e.g. BOTTOM_RIGHT gives RIGHT | BOTTOM.
     */
    public enum AnchorPosition {
        TOP_LEFT, TOP_CENTER, TOP_RIGHT, CENTER_LEFT, CENTER, CENTER_RIGHT,
        BOTTOM_LEFT, BOTTOM_CENTER, BOTTOM_RIGHT;

        public int getGravity() {
            switch (this) {
                case BOTTOM_CENTER:
                    return Gravity.CENTER_HORIZONTAL | Gravity.BOTTOM;
                case BOTTOM_LEFT:
                    return Gravity.LEFT | Gravity.BOTTOM;
                case BOTTOM_RIGHT:
                    return Gravity.RIGHT | Gravity.BOTTOM;
                case CENTER_LEFT:
                    return Gravity.LEFT | Gravity.CENTER_VERTICAL;
                case CENTER:
                    return Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL;
                case CENTER_RIGHT:
                    return Gravity.RIGHT | Gravity.CENTER_VERTICAL;
                case TOP_CENTER:
                    return Gravity.CENTER_HORIZONTAL | Gravity.TOP;
                case TOP_LEFT:
                    return Gravity.LEFT | Gravity.TOP;
                case TOP_RIGHT:
                    return Gravity.RIGHT | Gravity.TOP;
            }
            return Gravity.CENTER;
        }
    }

    /**
     * Most recently accepted displayable; the activity pause, resume and destroy callbacks are
     * forwarded to it.
     */
    public AdDisplayable pendingDisplayable;
    public AnchorPosition adAlignment;
    /**
     * When true, setup starts the controller right away; resetState sets it, and so does an XML
     * refresh interval of zero or less.
     */
    public boolean noAutoRefresh;
    /**
     * Controls whether a displayable's own refresh interval is applied in displayAd;
     * setAutoRefresh changes it.
     */
    public boolean autoRefreshEnabled = true;

    /**
     * Static readers used by the anonymous screen receiver to see the current refresh settings.
     */
    public static int peekRefreshInterval(SplashAdViewImpl impl) {
        return impl.refreshInterval;
    }

    public static boolean peekShouldReloadOnResume(SplashAdViewImpl impl) {
        return impl.shouldReloadOnResume;
    }

    public boolean ready;

    /**
     * Waits for the outgoing ad's exit animation to finish before destroying that ad, so it is not
     * torn down in the middle of a transition.
     */
    public class AnimationEndListener implements Animation.AnimationListener {

        public final AdDisplayable displayable;
        public final Animator animator;

        public AnimationEndListener(AdDisplayable displayable, Animator animator) {
            this.displayable = displayable;
            this.animator = animator;
        }

        @Override
        public void onAnimationEnd(final Animation animation) {
            // Removes itself first so the teardown runs only once for this animation.
            animation.setAnimationListener(null);
            if (this.displayable != null && this.animator != null) {
                // Posting to the view's handler runs the teardown after this callback returns, not
                // inside the animation callback.
                displayable.getView().getHandler().post(new Runnable() {
                    @Override
                    public void run() {
                        animator.clearAnimation();
                        displayable.destroy();
                        animator.setAnimation();
                    }
                });
            }
        }

        @Override
        public void onAnimationRepeat(Animation animation) {}

        @Override
        public void onAnimationStart(Animation animation) {}
    }

    public SplashAdViewImpl(Context context) {
        super(context);
    }

    public SplashAdViewImpl(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
    }

    public SplashAdViewImpl(Context context, AttributeSet attributeSet, int defStyle) {
        super(context, attributeSet, defStyle);
    }

    public SplashAdViewImpl(Context context, ViewGroup group, View view) {
        super(context, group, view);
    }

    /**
     * Sets the refresh state back to its defaults before XML is read: the controller counts as not
     * started, there is no interval, no reload on resume, and setup will start the controller
     * immediately.
     */
    public final void resetState() {
        running = false;
        refreshInterval = -1;
        shouldReloadOnResume = false;
        noAutoRefresh = true;
    }

    @Override
    public void setup(Context context, AttributeSet attributeSet) {
        net.Logger2.debug("OctopusAd_Time", "SplashAdViewImpl setup " + "开始");
        refreshInterval = -1;
        ready = false;
        expandsToFitScreenWidth = false;
        resizeAdToFitContainer = false;
        sizeApplied = false;
        // Default animator: no transition, upward direction, 500 ms duration.
        transitionAnimator = new Animator(getContext(), TransitionType.NONE,
                TransitionDirection.UP, 500);

        // Seeds the measured size from the parent before super.setup; the values read the
        // parent's measured width and height, and onLayout later overwrites them with this view's
        // real bounds.
        View parent = (View) getParent();
        if (parent != null) {
            int parentWidth = parent.getMeasuredWidth();
            int parentHeight = parent.getMeasuredHeight();

            AdConfig adConfig = AdConfig.getInstance();
            // Adding 0.5 before truncating rounds to the nearest dip: a 1920 px parent with a
            // scale of 3.0 gives 640.5, which becomes 640.
            int dipHeight = (int) ((float) parentHeight / adConfig.getHeightScale() + 0.5f);
            int dipWidth = (int) ((float) parentWidth / adConfig.getWidthScale() + 0.5f);
            adSize.setMeasuredWidth(dipWidth);
            adSize.setMeasuredHeight(dipHeight);
        }
        super.setup(context, attributeSet);

        // Registers the screen receiver only when a positive refresh period is already set.
        startRefreshReceiver();

        mediaType = AdType2.SPLASH;
        adSize.setAdType(AdType2.SPLASH);

        // Passes the period collected so far (-1 when none) to the controller.
        controller.setRefreshInterval(refreshInterval);

        if (noAutoRefresh) {
            controller.start();
            running = true;
        }
    }

    /**
     * Listens for screen off and on; a second call while a receiver exists does nothing.
     */
    public final void registerScreenReceiver() {
        if (screenReceiver != null) {
            return;
        }
        IntentFilter filter = new IntentFilter(Intent.ACTION_SCREEN_OFF);
        filter.addAction(Intent.ACTION_SCREEN_ON);
        screenReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                if (intent.getAction().equals(Intent.ACTION_SCREEN_OFF)) {
                    // Turning the screen off always stops the controller and clears running.
                    pauseAds();
                    HaoboLog.d(HaoboLog.baseLogTag, HaoboLog.getString(R.string.screen_off_stop));
                } else if (intent.getAction().equals(Intent.ACTION_SCREEN_ON)) {
                    // With a timed refresh, screen-on only needs resumeAds, which does nothing if
                    // the controller is already running.
                    if (peekRefreshInterval(SplashAdViewImpl.this) > 0) {
                        resumeAds();
                    } else {
                        // Without a timed refresh, only a view set to reload on resume reacts;
                        // pauseAds first clears running so that resumeAds starts the controller
                        // again.
                        if (!peekShouldReloadOnResume(SplashAdViewImpl.this)) {
                            return;
                        }
                        pauseAds();
                        resumeAds();
                    }
                    HaoboLog.d(HaoboLog.baseLogTag, HaoboLog.getString(R.string.screen_on_start));
                }
            }
        };
        // A failure to register is logged and swallowed; screenReceiver stays assigned, so later
        // calls return early instead of trying again.
        try {
            net.Logger2.debug("OctopusAd", "before registerReceiver");
            getContext().registerReceiver(screenReceiver, filter);
        } catch (Throwable throwable) {
            net.Logger2.error("OctopusAd", "A Throwable Caught", throwable);
        }
    }

    @Override
    public final void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        // Skips one layout pass when the skip flag is set, and clears the flag so the next pass
        // runs normally.
        if (this.skipNextLayout) {
            this.skipNextLayout = false;
            return;
        }

        // Measures on the first layout and again whenever the bounds change.
        if (!this.sizeApplied || changed) {
            AdConfig adConfig = AdConfig.getInstance();
            // Converts the pixel bounds to dips with rounding, e.g. 1080 px wide at a width scale
            // of 3.0 gives 360.
            int adWidth = (int) ((right - left) / adConfig.getWidthScale() + 0.5F);
            int adHeight = (int) ((bottom - top) / adConfig.getHeightScale() + 0.5F);
            // A container smaller than the requested ad size in either dimension clears the ad and
            // stops the controller, e.g. a requested 360x640 in a 320x640 space. The > 0 checks
            // let a zero-sized pass through. Returning before sizeApplied is set means the next
            // layout checks again.
            if ((adWidth < this.adSize.getWidth() || adHeight < this.adSize.getHeight()) && adWidth > 0 && adHeight > 0) {
                HaoboLog.e(HaoboLog.baseLogTag, HaoboLog.getString(R.string.adsize_too_big, adWidth, adHeight, adSize.getWidth(), adSize.getHeight()));
                this.clearAdView();
                if (this.controller != null) {
                    this.controller.stop();
                }
                return;
            }

            adSize.setMeasuredWidth(adWidth);
            adSize.setMeasuredHeight(adHeight);
            // Any existing ad view is cleared only on the first size that is accepted.
            if (!this.sizeApplied) {
                this.clearAdView();
            }

            this.sizeApplied = true;
        }

        // Once the controller has started, makes sure the screen receiver exists and, if reload on
        // resume is set, resumes the controller.
        if (this.running) {
            registerScreenReceiver();
            if (shouldReloadOnResume) {
                resumeAds();
            }
        }
    }

    @Override
    public AdType2 getMediaType() {
        return AdType2.SPLASH;
    }

    /**
     * Registers the screen receiver only for a positive refresh period; setup calls this after
     * super.setup.
     */
    public final void startRefreshReceiver() {
        if (refreshInterval > 0) {
            registerScreenReceiver();
        }
    }

    /**
     * When the base class accepts the response, the view counts as running, so the visibility and
     * screen handlers treat the controller as started.
     */
    @Override
    public boolean onAdResponse(AdResponse adResponse) {
        if (super.onAdResponse(adResponse)) {
            this.running = true; // 标记为已运行
            return true;
        }
        return false;
    }

    /**
     * Accepts a displayable only if it is non-null, not a splash ad, has a view and is not already
     * current; otherwise it reports error 80102 and returns false. On success it swaps in the new
     * view, disposes of the old displayable and may update the refresh period.
     */
    @Override
    public boolean displayAd(AdDisplayable displayable) {
        if (displayable != null && !displayable.isSplashAd() && displayable.getView() != null) {
            if (this.currentDisplayable == displayable) {
                this.notifyError(80102);
                return false;
            } else {
                // Recorded before the swap so activity lifecycle callbacks reach the new ad.
                this.pendingDisplayable = displayable;
                AdDisplayable currentDisplayable;
                // With no transition, all child views are removed and the old displayable is
                // destroyed at once, then the new view is added to fill this container.
                if (this.getTransitionType() == TransitionType.NONE) {
                    this.removeAllViews();
                    currentDisplayable = this.currentDisplayable;
                    if (currentDisplayable != null) {
                        currentDisplayable.destroy();
                    }
                    View displView = displayable.getView();
                    addView(displView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
                    if (displView.getLayoutParams() != null) {
                        FrameLayout.LayoutParams param = (FrameLayout.LayoutParams) displView.getLayoutParams();
                        // Places the view using the alignment gravity, which is CENTER when none
                        // was set.
                        param.gravity = this.getAdAlignment().getGravity();
                    }
                    // A video ad gets a black background and starts playing as soon as it is
                    // added.
                    if (displayable.getView() instanceof AdVideoView) {
                        setBackgroundColor(Color.BLACK);
                        displayable.playVideo();
                    }
                } else {
                    // On the transition path, the alignment is copied into the animator's layout
                    // params.
                    if (displayable.getView().getLayoutParams() != null) {
                        FrameLayout.LayoutParams param = (FrameLayout.LayoutParams) displayable.getView().getLayoutParams();
                        param.gravity = this.getAdAlignment().getGravity();
                        transitionAnimator.setLayoutParams(displayable.getView().getLayoutParams());
                    }
                    // If the animator is already a child, the new view is appended to it and
                    // showNext animates to it. Otherwise the container is cleared, the animator is
                    // put in at index 0 and the new view goes inside it.
                    if (getChildCount() != 0 && this.indexOfChild(this.transitionAnimator) != -1) {
                        if (displayable.getView() instanceof AdVideoView) {
                            displayable.playVideo();
                        }
                        transitionAnimator.addView(displayable.getView());
                        this.transitionAnimator.showNext();
                    } else {
                        this.removeAllViews();
                        if (displayable.getView() instanceof AdVideoView) {
                            displayable.playVideo();
                        }
                        this.addView(this.transitionAnimator, 0);
                        this.transitionAnimator.addView(displayable.getView());
                    }

                    // If the old view is still animating out, it is destroyed through
                    // AnimationEndListener when the animation ends; otherwise it is destroyed now.
                    currentDisplayable = this.currentDisplayable;
                    if (currentDisplayable != null) {
                        if (currentDisplayable.getView().getAnimation() != null) {
                            currentDisplayable.getView().getAnimation().setAnimationListener(new AnimationEndListener(currentDisplayable, this.transitionAnimator));
                        } else {
                            currentDisplayable.destroy();
                        }
                    }
                }

                this.onAdDisplayed();
                if (!this.suppressAdRefresh) {
                    // A positive per-ad interval is in seconds and is converted to milliseconds:
                    // 30 becomes 30000, while 5 becomes 5000 and setAutoRefreshInterval raises it
                    // to 10000.
                    int displayableRefreshInterval = displayable.getRefreshInterval();
                    if (displayableRefreshInterval > 0 && autoRefreshEnabled) {
                        this.setAutoRefreshInterval(displayableRefreshInterval * 1000);
                    }
                }

                // Updated last, so the same-displayable check and the destroy calls above still
                // see the previous ad.
                this.currentDisplayable = displayable;
                return true;
            }
        } else {
            this.notifyError(80102);
            HaoboLog.e(HaoboLog.baseLogTag, "Loaded an ad with an invalid displayable");
            return false;
        }
    }

    public void setAdAlignment(AnchorPosition pos) {
        this.adAlignment = pos;
    }

    /**
     * Defaults to CENTER on first use and keeps that value.
     */
    public AnchorPosition getAdAlignment() {
        if (this.adAlignment == null) {
            this.adAlignment = AnchorPosition.CENTER;
        }

        return this.adAlignment;
    }

    public void setAutoRefresh(boolean enabled) {
        autoRefreshEnabled = enabled;
    }

    /**
     * Starts the controller only when it is not running, so repeated calls do not restart it.
     */
    public void resumeAds() {
        if (!this.running) {
            HaoboLog.d(HaoboLog.publicFunctionsLogTag, HaoboLog.getString(R.string.start));
            this.controller.start();
            this.running = true;
        }

    }

    /**
     * Always stops the controller and clears running, even when it was not running.
     */
    public void pauseAds() {
        HaoboLog.d(HaoboLog.publicFunctionsLogTag, HaoboLog.getString(R.string.stop));
        this.controller.stop();
        this.running = false;
    }

    @Override
    public void applyAttributes(Context context, AttributeSet attributeSet) {
        // Resetting first means that, without a refresh attribute, noAutoRefresh stays true and
        // setup starts the controller immediately.
        this.resetState();
        TypedArray attr = context.obtainStyledAttributes(attributeSet, R.styleable.oct_ad_view);
        int count = attr.getIndexCount();
        HaoboLog.v(HaoboLog.xmlLogTag, HaoboLog.getString(R.string.found_n_in_xml, count));

        for (int i = 0; i < count; i++) {
            int attribute = attr.getIndex(i);
            if (attribute == R.styleable.oct_ad_view_zy_ad_slotId) {
                this.setAdSlotId(attr.getString(attribute));
                HaoboLog.d(HaoboLog.xmlLogTag, HaoboLog.getString(R.string.placement_id, attr.getString(attribute)));
            } else {
                int seconds;
                if (attribute == R.styleable.oct_ad_view_zy_auto_refresh_interval) {
                    // The raw value (default -1) goes unscaled into setAutoRefreshInterval: 30000
                    // stays 30000, 5000 becomes 10000, and zero or below disables refresh and sets
                    // noAutoRefresh.
                    seconds = attr.getInt(attribute, -1);
                    this.setAutoRefreshInterval(seconds);
                    if (seconds <= 0) {
                        this.noAutoRefresh = true;
                    }

                    HaoboLog.d(HaoboLog.xmlLogTag, HaoboLog.getString(R.string.xml_set_period, seconds));
                } else if (attribute == R.styleable.oct_ad_view_zy_test) {
                    // Writes test mode on the shared AdConfig instance, so it applies beyond this
                    // view.
                    AdConfig.getInstance().testMode = attr.getBoolean(attribute, false);
                    HaoboLog.d(HaoboLog.xmlLogTag, HaoboLog.getString(R.string.xml_set_test, AdConfig.getInstance().testMode));
                } else if (attribute == R.styleable.oct_ad_view_zy_ad_size) {
                    String adSize = attr.getString(attribute);
                    AdSize size = null;

                    if (adSize != null && !adSize.isEmpty()) {
                        try {
                            // The attribute names a static field of AdSize, which is looked up by
                            // reflection. An unknown name or a failed lookup is logged, and both
                            // that case and a missing or empty string fall back to AdSize.DEFAULT.
                            Field f = AdSize.class.getDeclaredField(adSize);
                            size = (AdSize) f.get(null);
                        } catch (Exception exception) {
                            net.Logger2.error("OctopusAd", "An Exception Caught", exception);
                        }
                    }

                    if (size == null) {
                        size = AdSize.DEFAULT;
                    }

                    HaoboLog.d(HaoboLog.xmlLogTag, HaoboLog.getString(R.string.xml_ad_size, size.toString()));
                    // Sets the requested size in dips that onLayout compares with the container.
                    this.setAdSize(size.getWidth(), size.getHeight());
                } else if (attribute == R.styleable.oct_ad_view_zy_should_reload_on_resume) {
                    this.setShouldReloadOnResume(attr.getBoolean(attribute, false));
                    HaoboLog.d(HaoboLog.xmlLogTag, HaoboLog.getString(R.string.xml_set_should_reload, this.shouldReloadOnResume));
                } else if (attribute == R.styleable.oct_ad_view_zy_opens_native_browser) {
                    this.setOpensNativeBrowser(attr.getBoolean(attribute, false));
                    HaoboLog.d(HaoboLog.xmlLogTag, HaoboLog.getString(R.string.xml_set_opens_native_browser, this.getOpensNativeBrowser()));
                } else if (attribute == R.styleable.oct_ad_view_zy_expands_to_fit_screen_width) {
                    this.setExpandsToFitScreenWidth(attr.getBoolean(attribute, false));
                    HaoboLog.d(HaoboLog.xmlLogTag, HaoboLog.getString(R.string.xml_set_expands_to_full_screen_width, this.expandsToFitScreenWidth));
                } else if (attribute == R.styleable.oct_ad_view_zy_resize_ad_to_fit_container) {
                    this.setResizeAdToFitContainer(attr.getBoolean(attribute, false));
                    HaoboLog.d(HaoboLog.xmlLogTag, HaoboLog.getString(R.string.xml_resize_ad_to_fit_container, this.resizeAdToFitContainer));
                } else if (attribute == R.styleable.oct_ad_view_zy_show_loading_indicator) {
                    HaoboLog.d(HaoboLog.xmlLogTag, HaoboLog.getString(R.string.show_loading_indicator_xml));
                    this.setShowLoadingIndicator(attr.getBoolean(attribute, true));
                } else if (attribute == R.styleable.oct_ad_view_zy_transition_type) {
                    HaoboLog.d(HaoboLog.xmlLogTag, HaoboLog.getString(R.string.transition_type));
                    // Converts the XML integer (default 0) to a transition type; any type other
                    // than NONE routes displayAd through the animator.
                    this.setTransitionType(TransitionType.getTypeForInt(attr.getInt(attribute, 0)));
                } else if (attribute == R.styleable.oct_ad_view_zy_transition_direction) {
                    HaoboLog.d(HaoboLog.xmlLogTag, HaoboLog.getString(R.string.transition_direction));
                    this.setTransitionDirection(TransitionDirection.getDirectionForInt(attr.getInt(attribute, 0)));
                } else if (attribute == R.styleable.oct_ad_view_zy_transition_duration) {
                    HaoboLog.d(HaoboLog.xmlLogTag, HaoboLog.getString(R.string.transition_duration));
                    this.setTransitionDuration(attr.getInt(attribute, 1000));
                } else if (attribute == R.styleable.oct_ad_view_zy_load_landing_page_in_background) {
                    this.setLoadsInBackground(attr.getBoolean(attribute, true));
                    HaoboLog.d(HaoboLog.xmlLogTag, HaoboLog.getString(R.string.xml_load_landing_page_in_background, this.loadsInBackground));
                }
            }
        }

        // The TypedArray must be recycled after reading so it is returned for reuse.
        attr.recycle();
    }

    @Override
    public void onActivityPause() {
        // Forwards the pause only to the most recently accepted ad; earlier ones are already
        // destroyed or being destroyed.
        if (this.pendingDisplayable != null) {
            this.pendingDisplayable.onPause();
        }
    }

    @Override
    public void onActivityResume() {
        if (this.pendingDisplayable != null) {
            this.pendingDisplayable.onResume();
        }
    }

    @Override
    public void onActivityStop() {
    }

    @Override
    public void onActivityDestroy() {
        // Destroys the current ad and drops the reference, then releases the screen receiver and
        // stops the controller if one exists.
        if (this.pendingDisplayable != null) {
            this.pendingDisplayable.onDestroy();
            this.pendingDisplayable = null;
        }
        net.Logger2.debug("OctopusAd", "enter activityOnDestroy before dismantleBroadcast");
        unregisterScreenReceiver();
        if(controller != null) {
            pauseAds();
        }
    }

    @Override
    public boolean isEmbeddedAd() {
        return true;
    }

    @Override
    public boolean isStandaloneAd() {
        return false;
    }

    public boolean getExpandsToFitScreenWidth() {
        return expandsToFitScreenWidth;
    }

    public void setExpandsToFitScreenWidth(boolean expandsToFitScreenWidth) {
        this.expandsToFitScreenWidth = expandsToFitScreenWidth;
    }

    public void setResizeAdToFitContainer(boolean resize) {
        this.resizeAdToFitContainer = resize;
    }

    public boolean getResizeAdToFitContainer() {
        return this.resizeAdToFitContainer;
    }

    /**
     * Transition settings are stored only on transitionAnimator; the view keeps no copy of them.
     */
    public void setTransitionType(TransitionType type) {
        transitionAnimator.setTransitionType(type);
    }

    public TransitionType getTransitionType() {
        return transitionAnimator.getTransitionType();
    }

    public void setTransitionDirection(TransitionDirection direction) {
        transitionAnimator.setTransitionDirection(direction);
    }

    public TransitionDirection getTransitionDirection() {
        return transitionAnimator.getTransitionDirection();
    }

    public void setTransitionDuration(long duration) {
        transitionAnimator.setTransitionDuration(duration);
    }

    public long getTransitionDuration() {
        return transitionAnimator.getTransitionDuration();
    }

    /**
     * Returns milliseconds, or zero or below when no timed refresh is set.
     */
    public int getAutoRefreshInterval() {
        HaoboLog.d(HaoboLog.publicFunctionsLogTag, HaoboLog.getString(R.string.get_period, this.refreshInterval));
        return this.refreshInterval;
    }

    /**
     * Values are in dips; onLayout later compares them with the measured container size.
     */
    public void setAdSize(int widthDip, int heightDip) {
        HaoboLog.d(HaoboLog.baseLogTag, HaoboLog.getString(R.string.set_size, widthDip, heightDip));
        adSize.setWidth(widthDip);
        adSize.setHeight(heightDip);
    }

    public int getAdHeight() {
        HaoboLog.d(HaoboLog.baseLogTag, HaoboLog.getString(R.string.get_height, this.adSize.getHeight()));
        return this.adSize.getHeight();
    }

    public int getAdWidth() {
        HaoboLog.d(HaoboLog.baseLogTag, HaoboLog.getString(R.string.get_width, this.adSize.getWidth()));
        return this.adSize.getWidth();
    }

    /**
     * A positive period is raised to at least 10000 ms, e.g. 3000 becomes 10000 and 60000 stays
     * 60000; zero or below is stored as is and means no refresh. If the controller does not exist
     * yet, setup passes the stored value later.
     */
    public void setAutoRefreshInterval(int refreshIntervalMs) {
        if (refreshIntervalMs > 0) {
            this.refreshInterval = Math.max(10000, refreshIntervalMs);
        } else {
            this.refreshInterval = refreshIntervalMs;
        }

        HaoboLog.d(HaoboLog.publicFunctionsLogTag, HaoboLog.getString(R.string.set_period, this.refreshInterval));
        if (this.controller != null) {
            this.controller.setRefreshInterval(this.refreshInterval);
        }

    }

    public boolean getShouldReloadOnResume() {
        HaoboLog.d(HaoboLog.publicFunctionsLogTag, HaoboLog.getString(R.string.get_should_resume, this.shouldReloadOnResume));
        return this.shouldReloadOnResume;
    }

    /**
     * Read by onLayout, the screen-on handler and onWindowVisibilityChanged when deciding whether
     * to resume.
     */
    public void setShouldReloadOnResume(boolean shouldReloadOnResume) {
        HaoboLog.d(HaoboLog.publicFunctionsLogTag, HaoboLog.getString(R.string.set_should_resume, shouldReloadOnResume));
        this.shouldReloadOnResume = shouldReloadOnResume;
    }

    @Override
    public void onWindowVisibilityChanged(int visibility) {
        super.onWindowVisibilityChanged(visibility);
        if (visibility == View.VISIBLE) {
            // 变为可见 -> 恢复刷新
            registerScreenReceiver();
            HaoboLog.d(HaoboLog.baseLogTag, HaoboLog.getString(R.string.unhidden));

            // Resumes only if the ad was started, should reload on resume, or refreshes on a
            // timer, and only if no skip flag, ad load in progress or missing controller prevents
            // it.
            if ((this.running || this.shouldReloadOnResume || this.refreshInterval > 0)
                    && !this.skipNextShow && !this.skipNextLayout && !this.isAdLoading() && this.controller != null) {
                this.resumeAds();
            }
            // The skip-show flag is cleared on every visible transition, so it blocks one resume
            // at most.
            this.skipNextShow = false;

            // A WebView as the first child is resumed together with the window.
            if (this.getChildAt(0) instanceof WebView) {
                WebviewUtil.onResume((WebView) this.getChildAt(0));
            }
        } else {
            // 变为不可见 -> 暂停
            net.Logger2.debug("OctopusAd", "enter onWindowVisibilityChanged before dismantleBroadcast");
            // The receiver is removed while hidden so a screen-on broadcast cannot restart a
            // hidden ad.
            unregisterScreenReceiver();

            HaoboLog.d(HaoboLog.baseLogTag, HaoboLog.getString(R.string.hidden));
            // The controller is stopped only when it is running, so a view that was never started
            // stays untouched.
            if (this.controller != null && this.running) {
                this.pauseAds();
            }

            // A WebView as the first child is paused together with the window.
            if (this.getChildAt(0) instanceof WebView) {
                WebviewUtil.onPause((WebView) this.getChildAt(0));
            }
        }

    }

    /**
     * Does nothing when no receiver is held. Unregistering a receiver that was never registered
     * throws IllegalArgumentException, which is caught here. The field is always cleared
     * afterwards so registerScreenReceiver can register again.
     */
    public final void unregisterScreenReceiver() {
        net.Logger2.debug("OctopusAd", "enter dismantleBroadcast mReceiver == null ? " + (screenReceiver == null));
        if (screenReceiver == null) {
            return;
        }
        try {
            getContext().unregisterReceiver(screenReceiver);
            net.Logger2.debug("OctopusAd", "after unregisterReceiver");
        } catch (IllegalArgumentException iae) {
            net.Logger2.debug("OctopusAd", "got IllegalArgumentException");
        }
        screenReceiver = null;
    }

}
