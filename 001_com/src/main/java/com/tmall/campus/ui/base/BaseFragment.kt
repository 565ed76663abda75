/*
 * Base for screens built as fragments. It inflates the subclass layout and runs initData, initView
 * and startWork in order. In onResume and onPause it reports page appear and disappear, with spm
 * values, to the UT analytics tracker, and logs enter and leave along with the time spent. A
 * StateView shows loading and error states; it is attached lazily, either to a subclass container
 * or to an overlay frame added to the view's parent, and onDestroyView removes that frame. A
 * browse task can be requested before the view exists, and onViewCreated then replays the
 * remembered request.
 */
package com.tmall.campus.ui.base

import android.os.Bundle
import android.os.SystemClock
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import androidx.annotation.CallSuper
import androidx.fragment.app.Fragment
import androidx.lifecycle.lifecycleScope
import com.tmall.campus.logger.Logger
import com.tmall.campus.ui.removeOnThrottleClickListener
import com.tmall.campus.ui.task.TaskManager
import com.tmall.campus.ui.widget.StateView
import com.tmall.campus.utils.SpmManager
import com.tmall.campus.utils.lifecycle.FragmentLifecycleObserver
import com.ut.mini.UTAnalytics
import com.ut.mini.UTPageHitHelper
import java.lang.ref.WeakReference
import java.lang.reflect.Method
import java.util.HashMap

abstract class BaseFragment : Fragment(), IThrottleClickProvider, StateView.Refresher {

    private var container: ViewGroup? = null

    private var stateOverlay: ViewGroup? = null

    lateinit var stateView: StateView
        private set

    /**
     * Uptime recorded at the last onResume; onPause subtracts it to get the time spent on the
     * page.
     */
    private var startTime: Long = 0

    override val throttleClickListener: ThrottleClickListener by lazy {
        ThrottleClickListener(lifecycleScope)
    }

    /**
     * Read from the arguments in onViewCreated. When true, no page events and no enter or leave
     * logs are sent.
     */
    var notSendPageEvent = false

    /**
     * Created lazily, and holds the fragment only through a weak reference.
     */
    val taskManager: TaskManager by lazy {
        TaskManager(WeakReference(this))
    }

    private var isTaskManagerInjected = false

    private var shouldStartTask = false

    private var browseTaskId: String? = null
    private var browseTime: Int? = null

    /**
     * The root view is required. Before it exists the call returns without marking injection, so a
     * later call can retry. Once injected, further calls do nothing, which keeps the observer from
     * being added twice.
     */
    fun injectTaskManager() {
        if (isTaskManagerInjected) {
            return
        }
        val rootView = view
        if (rootView != null) {
            lifecycle.addObserver(taskManager)
            taskManager.setRootView(rootView)
            isTaskManagerInjected = true
        }

    }

    /**
     * The request is kept so that onViewCreated can inject the manager and start the task again if
     * the view was not available at this point.
     */
    fun onBrowseTaskStart(taskId: String?, time: Int?) {
        shouldStartTask = true
        browseTaskId = taskId
        browseTime = time
        injectTaskManager()
        startBrowseTask(taskId, time)
    }

    private fun startBrowseTask(taskId: String?, time: Int?) {
        taskManager.addPageViewTask(taskId, time)
        // addPageViewTask receives a null id too, but only a non-null id is started.
        taskId?.let {
            taskManager.startTask(it)
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        this.container = container
        return inflater.inflate(getFragmentLayoutId(), container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Missing arguments or a missing key both give false.
        notSendPageEvent = arguments?.getBoolean(KEY_NOT_SEND_PAGE_EVENT) ?: false
        stateView = StateView(view.context)
        initData()
        initView(view)
        startWork()
        // Replays a browse task that was requested before the view existed.
        if (!isTaskManagerInjected && shouldStartTask) {
            injectTaskManager()
            startBrowseTask(browseTaskId, browseTime)
        }
    }

    open fun isConsumeEvent(ev: MotionEvent?): Boolean {
        return true
    }

    open fun startWork() {

    }

    override fun onResume() {
        super.onResume()
        // uptimeMillis excludes deep sleep, so the measured duration covers only time while the
        // device is awake.
        startTime = SystemClock.uptimeMillis()

        // A null or empty page name, or notSendPageEvent set to true, skips all tracking and
        // logging.
        getPageName()?.let { pageName ->
            if (pageName.isNotEmpty() && !notSendPageEvent) {
                // The tracker gets the page name in lowercase, while the log gets it as given.
                UTAnalytics.getInstance().defaultTracker
                    .pageAppearDonotSkip(getPageObject(), pageName.lowercase())
                HashMap<String, String>().run {
                    // spm-cnt is regenerated from the page name first. Then whichever of the three
                    // spm values are present are copied into the page properties, and absent ones
                    // are left out.
                    SpmManager.updateSpmCnt(SpmManager.generateSpmCnt(pageName))
                    SpmManager.spmCnt?.let {
                        put("spm-cnt", it)
                    }
                    SpmManager.spmUrl?.let {
                        put("spm-url", it)
                    }
                    SpmManager.spmPre?.let {
                        put("spm-pre", it)
                    }
                    UTAnalytics.getInstance().defaultTracker.updatePageProperties(getPageObject(), this)
                }
                Logger.info("page", "enter", pageName, getPageExtensions().toString())
            }
        }
        // Dispatched on every resume, even when no page event was sent.
        FragmentLifecycleObserver.dispatchFragmentResumed(this)

    }

    override fun onPause() {
        super.onPause()
        // Example: resumed at 10000 ms of uptime and paused at 12500 gives 2500, which is logged
        // as the leave duration.
        val duration: Long = SystemClock.uptimeMillis() - startTime
        getPageName()?.let { pageName ->
            if (pageName.isNotEmpty() && !notSendPageEvent) {
                if (isSupportMultiPageEvent()) {
                    // Must run before pageDisAppear so the tracker's current cache key points at
                    // this fragment's page object.
                    fixNestingPageDisAppear()
                }
                UTAnalytics.getInstance().defaultTracker
                    .pageDisAppear(getPageObject())
                val pageExtensions = getPageExtensions()
                // Extensions are appended to the leave log only when they are non-empty.
                if (pageExtensions.isNullOrEmpty()) {
                    Logger.info("page", "leave", pageName, "$duration")
                } else {
                    Logger.info("page", "leave", pageName,  "$duration", pageExtensions)
                }
            }
        }
    }

    override fun onDestroyView() {
        removeOnThrottleClickListener()
        // Only the overlay frame created by ensureStateViewAttached is removed. A StateView added
        // to a subclass container stays where it is.
        stateOverlay?.let { (it.parent as? ViewGroup)?.removeView(it) }
        stateOverlay = null
        super.onDestroyView()
    }

    abstract fun getFragmentLayoutId(): Int

    abstract fun initView(contentView: View)

    /**
     * The StateView calls this for a retry when showErrorView passes this fragment as the
     * refresher. The base implementation does nothing.
     */
    @CallSuper
    override suspend fun refresh(force: Boolean) {
        //实现重试逻辑
    }

    @CallSuper
    fun showLoading(
        content: String? = null, pagPath: String? = null,
        textColor: Int? = null,
        bgColor: Int? = null,
        pagWidth: Int? = null,
        pagHeight: Int? = null,
        loadType: String? = null,
    ) {
        // Attaches the StateView on first use. stateView exists only after onViewCreated.
        ensureStateViewAttached()
        stateView.bindLoadingView(pagPath, content, textColor, bgColor,pagWidth,pagHeight,loadType)
        stateView.state = StateView.State.LOADING
    }


    /**
     * 设置fragment loading的背景色
     * @param resId
     */
    fun setLoadingBgColor(resId: Int){
        stateView.setLoadingBackground(resId)
    }

    /**
     * 设置fragment error的背景色
     * @param resId
     */
    fun setErrorBackground(resId: Int){
        stateView.setErrorBackground(resId)
    }

    @CallSuper
    fun hideLoading() {
        ensureStateViewAttached()
        stateView.state = StateView.State.SUCCESS
    }

    fun hideBackToSchool(){
        stateView.loadView.hideBackToSchool()
    }

    /**
     * With needRetry false, null is passed instead of this fragment, so the error view gets no
     * refresher.
     */
    fun showErrorView(icon: Int, content: String, tip: String, needRetry: Boolean = true) {
        ensureStateViewAttached()
        stateView.bindLifeScope(lifecycleScope)
        stateView.bindErrorView(icon, content, tip, if (needRetry) this else null)
        stateView.state = StateView.State.ERROR
    }


    private fun ensureStateViewAttached() {
        // A StateView that already has a parent stays where it is, so attaching happens at most
        // once while it stays attached.
        if (stateView.parent == null) {
            //没有添加到StateView到界面上
            getStateViewContainer()?.let {
                it.addView(stateView)
            } ?: run {
                // Fallback: a full-size frame is added to the parent of this fragment's view, so
                // the state view covers it. If the view has no parent, the frame is still created
                // and recorded but never attached.
                stateView.context.let { context ->
                    val container = FrameLayout(context)
                    val root = view?.parent as? ViewGroup
                    root?.addView(container, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
                    stateOverlay = container
                    container.addView(stateView)
                }
            }
        }
    }

    open fun getStateViewContainer(): ViewGroup? = null

    open fun getPageExtensions(): String? = null

    /**
     * Defaults to the host activity, so the tracker keys page events by activity unless a subclass
     * overrides this.
     */
    open fun getPageObject(): Any? = activity

    abstract fun getPageName(): String?

    open fun initData() {

    }

    /**
     * 是否支持多个page绑定同一个UT整合PageId
     */
    open fun isSupportMultiPageEvent(): Boolean = false

    companion object {
        const val KEY_NOT_SEND_PAGE_EVENT = "notSendPageEvent"
    }

    /**
     * 修复Fragment内嵌使用同一个pageid导致disappear丢失的问题
     */
    fun fixNestingPageDisAppear() {
        // reset cache key
        try {
            // Uses reflection on the tracker helper. It asks the helper's private cache-key method
            // for the key of this page object, then writes that key into the current-key field.
            // Any failure, such as a missing member, is printed, and pageDisAppear then runs
            // without the reset.
            val utPageHitHelper = UTPageHitHelper.getInstance()
            val method: Method = utPageHitHelper.javaClass.getDeclaredMethod(
                "_getPageEventObjectCacheKey", Any::class.java
            )
            method.isAccessible = true
            val invoke = method.invoke(utPageHitHelper, getPageObject())

            val field = utPageHitHelper.javaClass.getDeclaredField("mCurrentPageCacheKey")
            field.isAccessible = true
            // Setting the current key to this fragment's page object key lets pageDisAppear match
            // it when fragments share a page id.
            field.set(utPageHitHelper, invoke)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }
}
