/*
 * Turns the base calculator's milestones into reports for one page. Each milestone goes to the
 * page render dispatcher when one is usable, and the page listener group is told the stage as a
 * code: 0 at construction, 1 when calculation starts, 2 at visible and 3 at interactive. A load
 * error is reported at most once per calculator, and a later visible or interactive milestone
 * clears it with status 0. Releasing the calculation ends with a synchronous local broadcast that
 * describes the finished page.
 */
package com.taobao.monitor.impl.data.visible;

import android.content.Intent;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.taobao.application.common.IPageListener;
import com.taobao.application.common.impl.ApmImpl;
import com.taobao.monitor.impl.common.APMContext;
import com.taobao.monitor.impl.common.DynamicConstants;
import com.taobao.monitor.impl.common.Global;
import com.taobao.monitor.impl.processor.custom.Page;
import com.taobao.monitor.impl.trace.DispatcherManager;
import com.taobao.monitor.impl.trace.IDispatcher;
import com.taobao.monitor.impl.trace.RenderDispatcher;
import com.taobao.monitor.impl.util.TimeUtils;
import com.taobao.monitor.logger.DataLoggerUtils;

public class AutoVisibleCalculator extends BaseVisibleCalculator {

    public static final String ACTIVITY_FRAGMENT_VISIBLE_STATUS = "status";
    public static final String ACTIVITY_FRAGMENT_TYPE = "type";
    public static final String ACTIVITY_FRAGMENT_PAGE_NAME = "page_name";
    public static final String ACTIVITY_FRAGMENT_VISIBLE_ACTION = "ACTIVITY_FRAGMENT_VISIBLE_ACTION";
    public final String pageName;
    public RenderDispatcher usableVisibleDispatcher = null;
    // 1 means no load result has been reported yet
    public int lastPageRenderError = 1;
    public final IPageListener pageListener;

    public AutoVisibleCalculator(Page page) {
        super(page);

        this.pageListener = ApmImpl.instance().getPageListenerGroup();
        this.pageName = page.getPageName();

        // Stage 0 is reported here, before any calculation starts, and uses the current time.
        pageListener.onPageChanged(page.getPageName(), 0, TimeUtils.currentTimeMillis());

        IDispatcher iDispatcher = APMContext.getDispatcher("PAGE_RENDER_DISPATCHER");
        // Left null when the registered dispatcher is of another type.
        if (iDispatcher instanceof RenderDispatcher) {
            usableVisibleDispatcher = (RenderDispatcher) iDispatcher;
        }
    }

    @Override
    public void onStartPageCalculate(long startTime) {
        if (!DispatcherManager.isEmpty(usableVisibleDispatcher)) {
            usableVisibleDispatcher.onPageRenderStart(page, startTime);
        }

        pageListener.onPageChanged(pageName, 1,
                TimeUtils.currentTimeMillis());
    }

    @Override
    public void onVisiblePercentChange(float newVisiblePercent, long calculateTime) {
        if (!DispatcherManager.isEmpty(usableVisibleDispatcher)) {
            usableVisibleDispatcher.onPageRenderPercent(page, newVisiblePercent, calculateTime);
        }
    }

    @Override
    public void onCalculate2Visible(long visibleTime) {
        if (!DispatcherManager.isEmpty(usableVisibleDispatcher)) {
            // The logged duration is measured from the page's creation time: visible at 1500 with
            // creation at 1200 logs 300.
            DataLoggerUtils.logEvent("PageLifeCycle", page.getPageSession(), page.getFullPageName(),
                    "Visible", visibleTime - page.getPageOnCreateTime());
            usableVisibleDispatcher.onPageVisible(page, visibleTime);
            // The flag picks which milestone clears a pending error, so only one of the two clears
            // it: visible here when the flag is off, interactive below when it is on.
            if (!DynamicConstants.needFixInteractiveMiss) {
                // clear error
                usableVisibleDispatcher.onPageLoadError(page, 0);
                lastPageRenderError = 0;
            }
        }

        pageListener.onPageChanged(pageName, 2, visibleTime);
    }

    @Override
    public void onCalculate2Interactive(long interactiveTime) {
        if (!DispatcherManager.isEmpty(usableVisibleDispatcher)) {
            usableVisibleDispatcher.onPageInteractive(page, interactiveTime);
            DataLoggerUtils.logEvent("PageLifeCycle", page.getPageSession(), page.getFullPageName(),
                    "Interactive", interactiveTime - page.getPageOnCreateTime());
            if (DynamicConstants.needFixInteractiveMiss) {
                // clear error
                usableVisibleDispatcher.onPageLoadError(page, 0);
                lastPageRenderError = 0;
            }
        }

        pageListener.onPageChanged(pageName, 3, interactiveTime);
    }

    @Override
    public void onReleaseCalculate() {
        doSendPageFinishedEvent();
    }

    @Override
    public void onStopByStatus(int status) {
        // Only the first stop is reported; once visible or interactive has cleared the error,
        // later stops such as a drag or a timeout are dropped.
        if (lastPageRenderError == 1) {
            if (!DispatcherManager.isEmpty(usableVisibleDispatcher)) {
                usableVisibleDispatcher.onPageLoadError(page, status);
                lastPageRenderError = status;
            }
        }
    }

    public final void doSendPageFinishedEvent() {
        LocalBroadcastManager localBroadcastManager = LocalBroadcastManager.getInstance(Global.instance().context());
        Intent intent = new Intent(ACTIVITY_FRAGMENT_VISIBLE_ACTION);
        intent.putExtra(ACTIVITY_FRAGMENT_PAGE_NAME, pageName);
        // Activity wins over fragment when both are set, and a page with neither is sent as
        // unknown.
        if (this.page.getActivity() != null) {
            intent.putExtra(ACTIVITY_FRAGMENT_TYPE, "activity");
        } else if (this.page.getFragment() != null) {
            intent.putExtra(ACTIVITY_FRAGMENT_TYPE, "fragment");
        } else {
            intent.putExtra(ACTIVITY_FRAGMENT_TYPE, "unknown");
        }
        intent.putExtra(ACTIVITY_FRAGMENT_VISIBLE_STATUS, 1);
        // Sent synchronously, so registered receivers run on this thread before the release
        // returns.
        localBroadcastManager.sendBroadcastSync(intent);
    }
}
