/*
 * Monitors one Page and reports its load and runtime data through an IProcedure. The constructor
 * subscribes to the custom page lifecycle and opens a "/pageLoad" procedure, which it stores in
 * the global procedure manager under the page. When the target page is created, the processor
 * subscribes to the other dispatchers and starts; each callback then checks the page by identity
 * and passes work to the abstract process hooks. While the page is visible, the processor counts
 * image and network stages and collects frame samples. stopProcessor unsubscribes everything and
 * flushes the collected statistics. For listed pages, leaving from foreground to background
 * rebuilds this state to start a supplementary procedure.
 */
package com.taobao.monitor.impl.processor.custom;

import android.text.TextUtils;
import android.view.FrameMetrics;

import com.taobao.monitor.ProcedureGlobal;
import com.taobao.monitor.impl.common.DynamicConstants;
import com.taobao.monitor.impl.common.Global;
import com.taobao.monitor.impl.common.config.SamplingConfig;
import com.taobao.monitor.impl.processor.AbsProcessor;
import com.taobao.monitor.impl.processor.launcher.PageList;
import com.taobao.monitor.impl.trace.ApplicationBackgroundChangedDispatcher;
import com.taobao.monitor.impl.trace.ApplicationLowMemoryDispatcher;
import com.taobao.monitor.impl.trace.BatteryDispatcher;
import com.taobao.monitor.impl.trace.CustomPageLifecycleDispatcher;
import com.taobao.monitor.impl.trace.DispatcherManager;
import com.taobao.monitor.impl.trace.FPSDispatcher;
import com.taobao.monitor.impl.trace.IDispatcher;
import com.taobao.monitor.impl.trace.ImageStageDispatcher;
import com.taobao.monitor.impl.trace.LooperHeavyMsgDispatcher;
import com.taobao.monitor.impl.trace.MemoryDispatcher;
import com.taobao.monitor.impl.trace.NetworkStageDispatcher;
import com.taobao.monitor.impl.trace.PageLeaveDispatcher;
import com.taobao.monitor.impl.trace.RenderDispatcher;
import com.taobao.monitor.impl.trace.WindowEventDispatcher;
import com.taobao.monitor.impl.util.TimeUtils;
import com.taobao.monitor.impl.util.TopicUtils;
import com.taobao.monitor.procedure.IPage;
import com.taobao.monitor.procedure.IProcedure;
import com.taobao.monitor.procedure.ProcedureConfig;
import com.taobao.monitor.procedure.ProcedureFactoryProxy;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * A subclass fills in the process hooks. All the listener interfaces route to this single
 * instance, so each callback either filters on isTargetPage or relies on isVisible to ignore data
 * that does not belong to the page.
 */
public abstract class BasePageProcessor extends AbsProcessor implements
    CustomPageLifecycleDispatcher.CustomPageLifecycle,
    IPage.PageBeginStandard,
    IPage.PageDataSetter,
    RenderDispatcher.PageRenderStandard,
    FPSDispatcher.FPSListener, ApplicationLowMemoryDispatcher.LowMemoryListener,
    ApplicationBackgroundChangedDispatcher.BackgroundChangedListener,
    WindowEventDispatcher.OnEventListener,
    ImageStageDispatcher.IImageStageListener,
    NetworkStageDispatcher.INetworkStageListener,
    PageLeaveDispatcher.PageLeaveListener,
    LooperHeavyMsgDispatcher.ILooperHeavyMsgListener,
    BatteryDispatcher.BatteryListener,
    MemoryDispatcher.IClockedMemoryListener {

    /**
     * Each dispatcher field stays null when the lookup finds no dispatcher of the expected type.
     * Every use is guarded by DispatcherManager.isEmpty.
     */
    public CustomPageLifecycleDispatcher pageLifecycleDispatcher;
    public WindowEventDispatcher eventDispatcher;
    public ApplicationLowMemoryDispatcher lowMemoryDispatcher;
    public FPSDispatcher fpsDispatcher;
    public ApplicationBackgroundChangedDispatcher backgroundChangedDispatcher;
    public NetworkStageDispatcher networkDispatcher;
    public ImageStageDispatcher imageDispatcher;
    public RenderDispatcher renderDispatcher;
    public PageLeaveDispatcher pageLeaveDispatcher;
    public LooperHeavyMsgDispatcher looperHeavyMsgDispatcher;
    public BatteryDispatcher batteryDispatcher;
    public MemoryDispatcher memoryDispatcher;

    /**
     * The identity that isTargetPage compares against. A processor never switches to another page.
     */
    public final Page page;
    /**
     * Replaced with a new procedure each time initProcedure runs, both in the constructor and in
     * the supplementary restart. Later calls such as addProperty and event go to the current
     * procedure.
     */
    public IProcedure procedure;
    /**
     * Cleared on disappear and set again on appear. Frame and stage data that arrive while it is
     * false are dropped, but onHeavyMsg does not check it.
     */
    public boolean isVisible = true;

    /**
     * Counts for image and network stages 0 to 3, in the order requested, success, failed and
     * canceled, as sorted by onImageStage and onNetworkStage.
     */
    public int imageRequestedCount;
    public int imageSuccessCount;
    public int imageFailedCount;
    public int imageCanceledCount;
    public int networkRequestedCount;
    public int networkSuccessCount;
    public int networkFailedCount;
    public int networkCanceledCount;
    /**
     * Each of these three sample lists is capped at 200 entries by its callback, and extra samples
     * are discarded.
     */
    public final List<Integer> fpsList = new ArrayList<>();
    public final List<Integer> scrollFpsList = new ArrayList<>();
    public final List<Integer> blockFps = new ArrayList<>();
    /**
     * Frame counters summed only from "fingerScroll" frame reports.
     */
    public int frozenFrameCount = 0;
    public int slowFrameCount = 0;
    public int jankCount = 0;
    public int movieJankCount = 0;
    public int movieBigJankCount = 0;
    public final List<FrameMetrics> frozenFrameMetricsList = new ArrayList<>();
    public final List<Integer> hitchRateList = new ArrayList<>();
    /**
     * Counts heavy looper messages whether the page is visible or not.
     */
    public int mainThreadBlockCount = 0;
    /**
     * Maps a page name to the action params gathered for it, in arrival order. Each entry becomes
     * a statistic on the procedure when processing stops.
     */
    public final Map<String, List<Object>> statsMap = new HashMap<>();

    /**
     * Only the lifecycle listener and the procedure are set up here. Every other dispatcher is
     * attached later, in onPageCreate, and only if the page passed in is this page.
     */
    public BasePageProcessor(Page page) {
        this.page = page;
        watchLifecycle();
        initProcedure();
    }

    /**
     * Registers for create, appear, disappear and destroy events. It is called again during the
     * supplementary restart because stopProcessor removes this listener.
     */
    public void watchLifecycle() {
        IDispatcher iDispatcher = DispatcherManager.getDispatcher("CUSTOM_PAGE_LIFECYCLE_DISPATCHER");
        if (iDispatcher instanceof CustomPageLifecycleDispatcher) {
            pageLifecycleDispatcher = (CustomPageLifecycleDispatcher) iDispatcher;
        }
        // With no lifecycle dispatcher, no onPageCreate arrives, so initDispatcher and
        // startProcessor never run for this page.
        if (!DispatcherManager.isEmpty(pageLifecycleDispatcher)) {
            pageLifecycleDispatcher.addListener(this);
        }
    }

    /**
     * The filtered tag is true only when needFilteredPageTag is on, the full page name is not in
     * the SamplingConfig page set, and grey filtering does not apply. For example, with
     * closeSampleOnGrey on and a grey package, the tag is false whatever the other settings are.
     */
    public void initProcedure() {
        ProcedureConfig procedureConfig = new ProcedureConfig.Builder()
            .setPageSession(page.getPageSession())
            .setIndependent(false)
            .setUpload(true)
            .setParentNeedStats(true)
            .setParent(null)
            .setFilteredTag((!DynamicConstants.closeSampleOnGrey || !Global.instance().isGreyPackage())
                && DynamicConstants.needFilteredPageTag && !SamplingConfig.inPage(page.getFullPageName()))
            .build();
        // The procedure is begun as soon as it is created. It is then registered under the page so
        // that code holding only the page can look it up; stopProcessor removes that entry.
        procedure = ProcedureFactoryProxy.PROXY.createProcedure(
            TopicUtils.getFullTopic("/pageLoad"),
            procedureConfig
        );
        procedure.begin();
        ProcedureGlobal.PROCEDURE_MANAGER.putProcedure(page, procedure);
    }

    /**
     * First every dispatcher is looked up and type-checked, and then this processor subscribes to
     * each one present. The clocked memory dispatcher is only looked up here, because its
     * subscription follows visibility in onPageAppear and onPageDisappear.
     */
    public void initDispatcher() {
        IDispatcher iDispatcher = getDispatcher("WINDOW_EVENT_DISPATCHER");
        if (iDispatcher instanceof WindowEventDispatcher) {
            eventDispatcher = (WindowEventDispatcher) iDispatcher;
        }

        iDispatcher = getDispatcher("APPLICATION_LOW_MEMORY_DISPATCHER");
        if (iDispatcher instanceof ApplicationLowMemoryDispatcher) {
            lowMemoryDispatcher = (ApplicationLowMemoryDispatcher) iDispatcher;
        }

        iDispatcher = getDispatcher("ACTIVITY_FPS_DISPATCHER");
        if (iDispatcher instanceof FPSDispatcher) {
            fpsDispatcher = (FPSDispatcher) iDispatcher;
        }

        iDispatcher = getDispatcher("APPLICATION_BACKGROUND_CHANGED_DISPATCHER");
        if (iDispatcher instanceof ApplicationBackgroundChangedDispatcher) {
            backgroundChangedDispatcher = (ApplicationBackgroundChangedDispatcher) iDispatcher;
        }

        iDispatcher = getDispatcher("NETWORK_STAGE_DISPATCHER");
        if (iDispatcher instanceof NetworkStageDispatcher) {
            networkDispatcher = (NetworkStageDispatcher) iDispatcher;
        }

        iDispatcher = getDispatcher("IMAGE_STAGE_DISPATCHER");
        if (iDispatcher instanceof ImageStageDispatcher) {
            imageDispatcher = (ImageStageDispatcher) iDispatcher;
        }

        iDispatcher = getDispatcher("PAGE_RENDER_DISPATCHER");
        if (iDispatcher instanceof RenderDispatcher) {
            renderDispatcher = (RenderDispatcher) iDispatcher;
        }

        iDispatcher = getDispatcher("PAGE_LEAVE_DISPATCHER");
        if (iDispatcher instanceof PageLeaveDispatcher) {
            pageLeaveDispatcher = (PageLeaveDispatcher) iDispatcher;
        }

        iDispatcher = getDispatcher("LOOPER_HEAVY_MSG_DISPATCHER");
        if (iDispatcher instanceof LooperHeavyMsgDispatcher) {
            looperHeavyMsgDispatcher = (LooperHeavyMsgDispatcher) iDispatcher;
        }

        iDispatcher = getDispatcher("BATTERY_DISPATCHER");
        if (iDispatcher instanceof BatteryDispatcher) {
            batteryDispatcher = (BatteryDispatcher) iDispatcher;
        }

        iDispatcher = getDispatcher("CLOCKED_MEMORY_DISPATCHER");
        if (iDispatcher instanceof MemoryDispatcher) {
            memoryDispatcher = (MemoryDispatcher) iDispatcher;
        }

        if (!DispatcherManager.isEmpty(lowMemoryDispatcher)) {
            lowMemoryDispatcher.addListener(this);
        }
        if (!DispatcherManager.isEmpty(eventDispatcher)) {
            eventDispatcher.addListener(this);
        }
        if (!DispatcherManager.isEmpty(fpsDispatcher)) {
            fpsDispatcher.addListener(this);
        }
        if (!DispatcherManager.isEmpty(backgroundChangedDispatcher)) {
            backgroundChangedDispatcher.addListener(this);
        }
        if (!DispatcherManager.isEmpty(networkDispatcher)) {
            networkDispatcher.addListener(this);
        }
        if (!DispatcherManager.isEmpty(imageDispatcher)) {
            imageDispatcher.addListener(this);
        }
        if (!DispatcherManager.isEmpty(renderDispatcher)) {
            renderDispatcher.addListener(this);
        }
        if (!DispatcherManager.isEmpty(pageLeaveDispatcher)) {
            pageLeaveDispatcher.addListener(this);
        }
        if (!DispatcherManager.isEmpty(looperHeavyMsgDispatcher)) {
            looperHeavyMsgDispatcher.addListener(this);
        }
        if (!DispatcherManager.isEmpty(batteryDispatcher)) {
            batteryDispatcher.addListener(this);
        }
    }

    /**
     * The dispatchers must be attached before startProcessor and before the subclass's create
     * hook, so that events caused by creation are not missed.
     */
    @Override
    public void onPageCreate(Page page, Map<String, Object> pageParams, long timestamp) {
        if (!isTargetPage(page)) {
            return;
        }
        initDispatcher();
        startProcessor(timestamp);
        processPageCreate(page.getPageName(), page.getPageUrl(), pageParams, timestamp);
    }

    /**
     * Memory sampling is subscribed only while the page is visible. The subscription is removed
     * again on disappear and in stopProcessor.
     */
    @Override
    public void onPageAppear(Page page, long timestamp) {
        if (!isTargetPage(page)) {
            return;
        }
        isVisible = true;
        processPageAppear(timestamp);
        if (!DispatcherManager.isEmpty(memoryDispatcher)) {
            memoryDispatcher.addListener(this);
        }
    }

    @Override
    public void onPageDisappear(Page page, long timestamp) {
        if (!isTargetPage(page)) {
            return;
        }
        isVisible = false;
        processPageDisappear(timestamp);
        if (!DispatcherManager.isEmpty(memoryDispatcher)) {
            memoryDispatcher.removeListener(this);
        }
    }

    /**
     * The subclass records destroy first; then postStopProcessor asks for the stop, which
     * unsubscribes the listeners and flushes the stats.
     */
    @Override
    public void onPageDestroy(Page page, long timestamp) {
        if (!isTargetPage(page)) {
            return;
        }
        processPageDestroy(timestamp);
        postStopProcessor();
    }

    /**
     * Undoes every subscription made by watchLifecycle, initDispatcher and onPageAppear. The
     * guards make it harmless when a dispatcher was never found.
     */
    @Override
    public void stopProcessor() {
        super.stopProcessor();
        if (!DispatcherManager.isEmpty(pageLifecycleDispatcher)) {
            pageLifecycleDispatcher.removeListener(this);
        }
        if (!DispatcherManager.isEmpty(memoryDispatcher)) {
            memoryDispatcher.removeListener(this);
        }
        if (!DispatcherManager.isEmpty(lowMemoryDispatcher)) {
            lowMemoryDispatcher.removeListener(this);
        }
        if (!DispatcherManager.isEmpty(eventDispatcher)) {
            eventDispatcher.removeListener(this);
        }
        if (!DispatcherManager.isEmpty(fpsDispatcher)) {
            fpsDispatcher.removeListener(this);
        }
        if (!DispatcherManager.isEmpty(backgroundChangedDispatcher)) {
            backgroundChangedDispatcher.removeListener(this);
        }
        if (!DispatcherManager.isEmpty(imageDispatcher)) {
            imageDispatcher.removeListener(this);
        }
        if (!DispatcherManager.isEmpty(networkDispatcher)) {
            networkDispatcher.removeListener(this);
        }
        if (!DispatcherManager.isEmpty(renderDispatcher)) {
            renderDispatcher.removeListener(this);
        }
        if (!DispatcherManager.isEmpty(pageLeaveDispatcher)) {
            pageLeaveDispatcher.removeListener(this);
        }
        if (!DispatcherManager.isEmpty(looperHeavyMsgDispatcher)) {
            looperHeavyMsgDispatcher.removeListener(this);
        }
        if (!DispatcherManager.isEmpty(batteryDispatcher)) {
            batteryDispatcher.removeListener(this);
        }
        // The procedure is removed from the global map before the stats flush, so the flush only
        // writes into the procedure held in the field.
        ProcedureGlobal.PROCEDURE_MANAGER.removeProcedure(page);
        updateDataWhenStop();
    }

    /**
     * Adds one statistic per page name, with its whole list of action params as the value. An
     * empty map adds nothing.
     */
    public final void updateDataWhenStop() {
        for (Map.Entry<String, List<Object>> stringListEntry : statsMap.entrySet()) {
            procedure.addStatistic(stringListEntry.getKey(), stringListEntry.getValue());
        }
    }

    /**
     * Clears the frame samples, the frame counters and the stats so a restarted procedure does not
     * inherit them. The image and network counters are not reset by this method.
     */
    public void resetCached() {
        fpsList.clear();
        scrollFpsList.clear();
        blockFps.clear();
        frozenFrameCount = 0;
        slowFrameCount = 0;
        jankCount = 0;
        movieJankCount = 0;
        movieBigJankCount = 0;
        frozenFrameMetricsList.clear();
        hitchRateList.clear();
        mainThreadBlockCount = 0;
        statsMap.clear();
    }

    @Override
    public void onPageRenderStart(Page page, long timestamp) {
        if (isTargetPage(page)) {
            processPageRenderStart(timestamp);
        }
    }

    @Override
    public void onPageRenderPercent(Page page, float percent, long timestamp) {
        if (isTargetPage(page)) {
            processPageRenderPercent(percent, timestamp);
        }
    }

    @Override
    public void onPageVisible(Page page, long timestamp) {
        if (isTargetPage(page)) {
            processPageVisible(timestamp);
        }
    }

    @Override
    public void onPageCustomVisible(Page page, long timestamp) {
        if (isTargetPage(page)) {
            processPageCustomVisible(timestamp);
        }
    }

    @Override
    public void onPageInteractive(Page page, long timestamp) {
        if (isTargetPage(page)) {
            processPageInteractive(timestamp);
        }
    }

    @Override
    public void onPageLoadError(Page page, int errorCode) {
        if (isTargetPage(page)) {
            processPageLoadError(errorCode);
        }
    }

    @Override
    public void onTriggeredPageVisible(Page page, long timestamp) {
        if (isTargetPage(page)) {
            processTriggeredPageVisible(page, timestamp);
        }
    }

    /**
     * Stage 0 counts a request, 1 a success, 2 a failure and 3 a cancel. Any other value, or any
     * stage that arrives while the page is hidden, changes nothing.
     */
    @Override
    public void onImageStage(int stage) {
        if (isVisible) {
            if (stage == 0) {
                imageRequestedCount++;
            } else if (stage == 1) {
                imageSuccessCount++;
            } else if (stage == 2) {
                imageFailedCount++;
            } else if (stage == 3) {
                imageCanceledCount++;
            }
        }
    }

    @Override
    public void onNetworkStage(int stage) {
        if (isVisible) {
            if (stage == 0) {
                networkRequestedCount++;
            } else if (stage == 1) {
                networkSuccessCount++;
            } else if (stage == 2) {
                networkFailedCount++;
            } else if (stage == 3) {
                networkCanceledCount++;
            }
        }
    }

    /**
     * Each report is one per-second sample. The fps value always goes to fpsList, while scroll
     * data is counted only for the "fingerScroll" type.
     */
    @Override
    public void frameDataPerSecond(String type, int fps, int jankCount, int movieJankCount, int movieBigJankCount, int frozenFrameCount, int slowFrameCount) {
        // For example, once fpsList holds 200 values, a 201st report still reaches the scroll
        // branch below, but its fps is not stored here.
        if (fpsList.size() < 200) {
            if (isVisible) {
                fpsList.add(fps);
            }
        }
        // The jank, frozen and slow frame counters stop growing once scrollFpsList reaches 200, so
        // they cover the same reports as the stored scroll samples.
        if ("fingerScroll".equals(type) && scrollFpsList.size() < 200) {
            if (isVisible) {
                this.jankCount += jankCount;
                this.movieJankCount += movieJankCount;
                this.movieBigJankCount += movieBigJankCount;
                this.frozenFrameCount += frozenFrameCount;
                this.slowFrameCount += slowFrameCount;
                scrollFpsList.add(fps);
            }
        }
    }

    /**
     * Stores visible block-fps samples up to 200 and drops the rest.
     */
    @Override
    public void blockFps(int fps) {
        if (blockFps.size() < 200) {
            if (isVisible) {
                blockFps.add(fps);
            }
        }
    }

    /**
     * Stores visible hitch-rate samples up to 200 and drops the rest.
     */
    @Override
    public void scrollHitchRate(int hitchRate) {
        if (hitchRateList.size() < 200) {
            if (isVisible) {
                hitchRateList.add(hitchRate);
            }
        }
    }

    @Override
    public void onHeavyMsg() {
        mainThreadBlockCount++;
    }

    /**
     * Compares by reference, so a different Page object with the same name or session is not
     * treated as this page.
     */
    public boolean isTargetPage(Page page) {
        return page != null && page == this.page;
    }

    /**
     * Hooks for the subclass, called only after the page check in the matching callback has
     * passed.
     */
    public abstract void processPageCreate(String pageName, String pageUrl, Map<String, Object> params, long timestamp);

    public abstract void processPageAppear(long timestamp);

    public abstract void processPageDisappear(long timestamp);

    public abstract void processPageDestroy(long timestamp);

    public abstract void processTriggeredPageVisible(Page page, long timestamp);

    public abstract void processPageRenderStart(long timestamp);

    public abstract void processPageRenderPercent(float renderPercent, long timestamp);

    public abstract void processPageVisible(long timestamp);

    public abstract void processPageCustomVisible(long timestamp);

    public abstract void processPageInteractive(long timestamp);

    public abstract void processPageLoadError(int errorCode);

    /**
     * Wraps the source and args into a map under "name" and "ext", and reports it as a procedure
     * event named after the source.
     */
    @Override
    public void onEvent(String source, Object args) {
        Map<String, Object> ext = new HashMap<>();
        ext.put("name", source);
        ext.put("ext", args);
        procedure.event(source, ext);
    }

    @Override
    public void onStage(String stage, long timestamp) {
        procedure.stage(stage, timestamp);
    }

    /**
     * Ignores an empty page name or null params. Duplicate params are kept as separate entries.
     * The list for a name is created on first use and is only sent to the procedure by
     * updateDataWhenStop.
     */
    @Override
    public void addStatisticListElement(String pageName, Object actionParams) {
        if (TextUtils.isEmpty(pageName) || actionParams == null) {
            return;
        }
        List<Object> pagePathList = statsMap.get(pageName);
        if (pagePathList == null) {
            pagePathList = new ArrayList<>();
            statsMap.put(pageName, pagePathList);
        }
        pagePathList.add(actionParams);
    }

    @Override
    public void addProperty(String name, Object args) {
        procedure.addProperty(name, args);
    }

    @Override
    public void addBiz(String bizName, Map<String, Object> data) {
        procedure.addBiz(bizName, data);
    }

    /**
     * Only the back and foreground-to-background leave types stop processing.
     */
    @Override
    public void onLeave(Page page, int leaveType, long leaveTime) {
        if (isTargetPage(page)) {
            switch (leaveType) {
                // -4 reports "back" and stops.
                case -4:
                    onLeave("back", leaveTime);
                    postStopProcessor();
                    break;
                // -3 reports "F2B", stops, and may then schedule a supplementary procedure for the
                // same page.
                case -3:
                    onLeave("F2B", leaveTime);
                    postStopProcessor();
                    createBg2FgProcedure();
                    break;
                // -5 reports "jumpNextPage" and then falls through into the empty default, so
                // processing keeps running.
                case -5:
                    onLeave("jumpNextPage", leaveTime);
                default:
            }
        }
    }

    /**
     * Runs only when PageList lists the page by its full name or by its short name.
     */
    public final void createBg2FgProcedure() {
        if (PageList.inBg2FgFillInProcedure(page.getFullPageName()) || PageList.inBg2FgFillInProcedure(page.getPageName())) {
            // Posted to the handler from Global. The restart repeats the constructor's and
            // onPageCreate's setup in the same order, with the collected data cleared in between.
            Global.instance().handler().post(new Runnable() {
                @Override
                public void run() {
                    watchLifecycle();
                    initProcedure();
                    resetCached();
                    initDispatcher();

                    // resetFlag runs before startProcessor, so the new run starts from cleared
                    // flags.
                    resetFlag();

                    // The render subscription made by initDispatcher is dropped for the
                    // supplementary run, so render callbacks no longer reach this processor. The
                    // create hook gets the current time and empty params, and the procedure is
                    // marked with loadType "supplementary".
                    if (!DispatcherManager.isEmpty(renderDispatcher)) {
                        renderDispatcher.removeListener(BasePageProcessor.this);
                    }
                    long timestamp = TimeUtils.currentTimeMillis();
                    startProcessor(timestamp);
                    processPageCreate(page.getPageName(), page.getPageUrl(), new HashMap<String, Object>(), timestamp);
                    procedure.addProperty("loadType", "supplementary");
                }
            });
        }
    }

    /**
     * Called by onLeave(Page, int, long) with "back", "F2B" or "jumpNextPage" and the leave time.
     * It does nothing here unless a subclass overrides it.
     */
    public void onLeave(String type, long timestamp) {

    }

}
