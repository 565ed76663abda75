/*
 * Measures when a page becomes visible and then usable. startPageCalculateExecutor starts a
 * PageLoadCalculate over the content view, which calls back pageLoadPercent with the drawn share
 * of the page. Once that share reaches the threshold, the visible milestone is dispatched, and
 * run() re-posts itself on the main handler until its third execution dispatches usable. A
 * 20-second timeout, a drag on the page or an error stops the calculation through
 * releasePageLoadCalculate. isStopped is shared by all these paths, and once it is set it blocks
 * further visible reports and touch handling.
 */
package com.taobao.monitor.impl.data.visible;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

import com.taobao.android.launcher.bootstrap.tao.ability.dispatch.SensitiveRunnable;
import com.taobao.monitor.impl.common.Global;
import com.taobao.monitor.impl.data.PageLoadCalculate;
import com.taobao.monitor.impl.data.ViewUtils;
import com.taobao.monitor.impl.processor.custom.Page;
import com.taobao.monitor.impl.processor.launcher.PageCalculateThreshold;
import com.taobao.monitor.impl.trace.DispatcherManager;
import com.taobao.monitor.impl.trace.IDispatcher;
import com.taobao.monitor.impl.trace.WindowEventDispatcher;
import com.taobao.monitor.impl.util.TimeUtils;
import com.taobao.monitor.logger.DataLoggerUtils;

public abstract class BaseVisibleCalculator implements Runnable, SensitiveRunnable, PageLoadCalculate.IPageLoadPercent, WindowEventDispatcher.OnEventListener {
    public static final String TAG = "BaseVisibleCalculator";

    public static final float PAGE_LOAD_PERCENT = 0.7f;
    public static final int DRAW_TIME_OUT = 20000;
    public final Page page;
    public float oldDrawPercent = 0;
    public boolean visibleDispatched = false;
    public int count = 0;
    public float DownX = 0.0f;
    public float DownY = 0.0f;
    public WindowEventDispatcher windowEventDispatcher;
    public float moveX = 0.0f;
    public float moveY = 0.0f;
    public boolean isStopped = false;
    public volatile boolean isPageLoadCreated = false;
    public boolean usableDispatched = false;

    public BaseVisibleCalculator(Page page) {
        if (page == null) {
            throw new IllegalArgumentException("Visible calculate must page not null");
        }
        this.page = page;
        IDispatcher iDispatcher = DispatcherManager.getDispatcher("WINDOW_EVENT_DISPATCHER");
        if (iDispatcher instanceof WindowEventDispatcher) {
            windowEventDispatcher = (WindowEventDispatcher) iDispatcher;
        }
    }

    /**
     * Written by start and cleared under this object's lock in releasePageLoadCalculate; it is
     * volatile so the unlocked null check there sees the latest value.
     */
    public volatile PageLoadCalculate pageLoadCalculate;

    public void startPageCalculateExecutor(View contentView, long startTime) {
        // Pages already started or not measured are ignored. A calculator stopped before it
        // started reports -6 instead, without marking itself created, so a repeated call reports
        // again.
        if (isPageLoadCreated) {
            return;
        }
        if (!page.isNeedPageLoadCalculate()) {
            return;
        }
        if (isStopped) {
            onStopByStatus(-6);
            return;
        }
        pageLoadCalculate = new PageLoadCalculate(contentView, page);
        pageLoadCalculate.setLifecycle(this);
        pageLoadCalculate.execute();
        if (!DispatcherManager.isEmpty(windowEventDispatcher)) {
            windowEventDispatcher.addListener(this);
        }
        // The timeout is posted before the start hook and is removed only by
        // releasePageLoadCalculate.
        Global.instance().handler().postDelayed(timeoutRunnable, DRAW_TIME_OUT);
        onStartPageCalculate(startTime);
        isPageLoadCreated = true;
    }

    @Override
    public void pageLoadPercent(float visiblePercent, long calculateTime) {
        // The per-page threshold is looked up by full name for activity and fragment pages and by
        // page name otherwise; reaching either it or the fixed 0.7 (0.8 for the home page) counts
        // as visible.
        float pagePercent = PageCalculateThreshold.getPageVisiblePercent(page.isActivityPage() || page.isFragmentPage() ? page.getFullPageName() : page.getPageName());
        float percent = isMainPage(page) ? 0.8f : PAGE_LOAD_PERCENT;
        // Small changes return without updating oldDrawPercent, so drift builds up: from 0.30, a
        // report of 0.33 (a change of 0.03) is skipped, but a later 0.36 (a change of 0.06)
        // passes.
        if (!(Math.abs(visiblePercent - oldDrawPercent) > 0.05F || visiblePercent >= percent || visiblePercent >= pagePercent)) {
            return;
        }
        onVisiblePercentChange(visiblePercent, TimeUtils.currentTimeMillis());
        DataLoggerUtils.log(TAG, "visiblePercent", visiblePercent, this.page.getPageName());
        if (visiblePercent >= percent || visiblePercent >= pagePercent) {
            if (!visibleDispatched) {
                if (!isStopped) {
                    // Visible is dispatched first, which releases the calculation and sets
                    // isStopped; run() then starts counting main-thread passes toward usable.
                    dispatchVisibleChanged(calculateTime);
                    this.run();
                }
            }
        }
        oldDrawPercent = visiblePercent;
    }

    public void pageRootViewChanged(View contentView) {
        this.page.setPageRootView(contentView);
    }

    /**
     * 仅仅用于特殊指定首页的百分比
     *
     * @param page
     * @return
     */
    public final boolean isMainPage(Page page) {
        if (page.isActivityPage()) {
            return "com.taobao.tao.TBMainActivity".equals(page.getFullPageName());
        }
        if (page.isFragmentPage()) {
            return "com.taobao.tao.homepage.HomepageFragment".equals(page.getFullPageName());
        }
        return false;
    }

    public final void dispatchVisibleChanged(long visibleTime) {
        if (visibleDispatched) {
            return;
        }
        if (isStopped) {
            return;
        }
        onCalculate2Visible(visibleTime);
        releasePageLoadCalculate();
        visibleDispatched = true;
    }

    // 等待View的若干帧后判断为可用
    @Override
    public void run() {
        // The first call makes count 1 and re-posts, the second makes it 2 and re-posts, and the
        // third makes it 3 and reports usable; removeCallbacks keeps only one pending copy in the
        // queue.
        if (++count > 2) {
            dispatchUsableChanged(TimeUtils.currentTimeMillis());
        } else {
            // 执行最高优先级
            Handler mainHandler = Global.instance().mainHandler();
            mainHandler.removeCallbacks(this);
            mainHandler.postAtFrontOfQueue(this);
        }
    }

    public final void dispatchUsableChanged(long usableTime) {
        // There is no isStopped check here, so usable still fires after the release done at
        // visible.
        if (usableDispatched) {
            return;
        }
        onCalculate2Interactive(usableTime);
        releasePageLoadCalculate();
        usableDispatched = true;
    }


    public void stopPageCalculateExecutor() {
        releasePageLoadCalculate();
    }

    public void errorNotify(int code) {
        onStopByStatus(code);
        stopPageCalculateExecutor();
    }

    public final void releasePageLoadCalculate() {
        // Set before anything else, so visible dispatch and touch handling stop even when no
        // calculation was ever created.
        isStopped = true;
        if (pageLoadCalculate != null) {
            // Double-checked under the lock, so the timeout removal, the stop and
            // onReleaseCalculate happen once per calculation even when release is reached from
            // several paths.
            synchronized (this) {
                if (pageLoadCalculate != null) {
                    Global.instance().handler().removeCallbacks(timeoutRunnable);
                    if (pageLoadCalculate != null) {
                        pageLoadCalculate.stop();
                    }
                    onReleaseCalculate();
                    pageLoadCalculate = null;
                }
            }
        }
        if (!DispatcherManager.isEmpty(windowEventDispatcher)) {
            windowEventDispatcher.removeListener(this);
        }
    }

    public final Runnable timeoutRunnable = new Runnable() {
        @Override
        public void run() {
            // Reports -1 before releasing, the same order as errorNotify; onTouch releases first
            // and reports -2 afterwards.
            onStopByStatus(-1);
            releasePageLoadCalculate();
        }
    };

    @Override
    public void onKey(Activity activity, KeyEvent event, long eventTime) {

    }

    @Override
    public void onTouch(Activity activity, int action, float x, float y, long eventTime) {
        if (isStopped) {
            return;
        }
        if (visibleDispatched) {
            return;
        }

        if (!ViewUtils.inOneActivity(activity, page.getPageRootView())) {
            return;
        }
        switch (action) {
            case MotionEvent.ACTION_DOWN:
                DownX = x;
                DownY = y;
                moveX = 0;
                moveY = 0;
                break;
            case MotionEvent.ACTION_MOVE:
                // Movement is summed as absolute steps between successive events since the down,
                // so a back-and-forth swipe counts in full: steps of 10, -10 and 10 on x total 30.
                moveX += Math.abs(x - DownX);
                moveY += Math.abs(y - DownY);
                DownX = x;
                DownY = y;
                break;
            case MotionEvent.ACTION_UP:
                int touchSlop = getScaledTouchSlop();
                // Going past the slop on either axis treats the touch as a scroll and abandons
                // measurement: with a slop of 24, a 30-pixel total stops it with status -2.
                if (moveX > touchSlop || moveY > touchSlop) {
                    releasePageLoadCalculate();
                    onStopByStatus(-2);
                    return;
                }
                break;
        }
    }

    /**
     * return pager context ScaledTouchSlop or MAX_VALUE
     *
     * @return
     */
    public final int getScaledTouchSlop() {
        Context context = page.getContext();
        if (context != null) {
            ViewConfiguration configuration = ViewConfiguration.get(context);
            return configuration.getScaledTouchSlop();
        }
        // With no context, no movement can exceed this value, so drags never stop the calculation.
        return Integer.MAX_VALUE;
    }

    /**
     * Subclass hooks: start fires once per calculation, percent on each accepted change, visible
     * and interactive once each, release once per created calculation, and stop with a negative
     * status or an error code.
     */
    public abstract void onStartPageCalculate(long startTime);

    public abstract void onVisiblePercentChange(float newVisiblePercent, long calculateTime);

    public abstract void onCalculate2Visible(long visibleTime);

    public abstract void onCalculate2Interactive(long interactiveTime);

    public abstract void onReleaseCalculate();

    public abstract void onStopByStatus(int status);
}
