/*
 * Runs the base visible-percent measurement but reports only the visible milestone, as a triggered
 * visible event on the page render dispatcher. The start, percent, interactive, release and stop
 * hooks do nothing, so errors and usable times go unreported.
 */
package com.taobao.monitor.impl.data.visible;

import com.taobao.monitor.impl.common.APMContext;
import com.taobao.monitor.impl.processor.custom.Page;
import com.taobao.monitor.impl.trace.IDispatcher;
import com.taobao.monitor.impl.trace.RenderDispatcher;

public class TriggeredVisibleCalculator extends BaseVisibleCalculator {

    public RenderDispatcher usableVisibleDispatcher;

    public TriggeredVisibleCalculator(Page page) {
        super(page);

        IDispatcher iDispatcher = APMContext.getDispatcher("PAGE_RENDER_DISPATCHER");
        if (iDispatcher instanceof RenderDispatcher) {
            usableVisibleDispatcher = (RenderDispatcher) iDispatcher;
        }
    }

    @Override
    public void onStartPageCalculate(long startTime) {

    }

    @Override
    public void onVisiblePercentChange(float newVisiblePercent, long calculateTime) {

    }

    @Override
    public void onCalculate2Visible(long visibleTime) {
        // The field is null when the registered dispatcher is not a RenderDispatcher, and the
        // visible time is then dropped.
        if (usableVisibleDispatcher != null) {
            usableVisibleDispatcher.onTriggeredPageVisible(page, visibleTime);
        }
    }

    @Override
    public void onCalculate2Interactive(long interactiveTime) {

    }

    @Override
    public void onReleaseCalculate() {

    }

    @Override
    public void onStopByStatus(int status) {

    }
}
