/*
 * Base activity that sets up every page in one fixed order during onCreate. It adjusts the font
 * scale, inflates the layout and styles the status bar. It then picks UT page tracking and
 * registers a TaskManager lifecycle observer with tasks from the intent. Last it runs the subclass
 * hooks initData, initView and startWork. onResume pushes the lowercased page name and spm
 * properties to the tracker. Loading and error states go through one lazily created StateView.
 * That view is attached on demand to a subclass container, or to a full-size FrameLayout added to
 * the content root.
 */
package com.tmall.campus.ui.base

import android.content.Intent
import android.content.res.Configuration
import android.graphics.Color
import android.os.Bundle
import android.text.SpannableStringBuilder
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.lifecycleScope
import com.tmall.campus.logger.Logger
import com.tmall.campus.ui.task.TaskManager
import com.tmall.campus.ui.widget.StateView
import com.tmall.campus.utils.DeviceUtils
import com.tmall.campus.utils.SpmManager
import com.tmall.campus.utils.StatusBarUtil
import com.tmall.campus.utils.lifecycle.ActivityWindowFocusChangeObserver
import com.ut.mini.UTAnalytics
import com.ut.mini.internal.UTTeamWork
import java.lang.ref.WeakReference

abstract class BaseActivity : AppCompatActivity(), IThrottleClickProvider, StateView.Refresher, IPageTracker {

    /**
     * Built on first use; only show/hide calls go through ensureStateViewAttached, so the setters
     * below style it without attaching it.
     */
    private val stateView: StateView by lazy {
        StateView(this)
    }

    /**
     * Throttle click.
     */
    override val throttleClickListener: ThrottleClickListener by lazy {
        ThrottleClickListener(lifecycleScope)
    }

    /**
     * View container for attach [stateView].
     */
    open fun getStateViewContainer(): ViewGroup? = null

    /**
     * A value of 0 or less skips setContentView and the white status bar with dark icons.
     */
    abstract fun getLayoutId(): Int

    /**
     * Assigned before initFlow, so initData and later hooks can read the restored bundle.
     */
    var savedState: Bundle? = null

    private val taskManager by lazy {
        TaskManager(WeakReference(this))
    }

    open fun isStartExpoTrack(): Boolean = false

    override fun getTrackPageExtParams(): String? = null

    open fun isUTPageTrackEnabled(): Boolean = true

    open fun isDispatchWindowFocusChangeEvent(): Boolean = true

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val configuration: Configuration = resources.configuration
        DeviceUtils.adjustFontScale(this, configuration)
        if (getLayoutId() > 0) {
            setContentView(getLayoutId())
            StatusBarUtil.setStatusBarColor(this, Color.WHITE)
            StatusBarUtil.setStatusBarDarkTheme(this, true)
        }

        val pageName = trackPageName
        // The inverse of the onResume check: a page either is skipped by the tracker here or gets
        // named there, never both.
        if (!isUTPageTrackEnabled() || pageName.isNullOrEmpty()) {
            UTAnalytics.getInstance().defaultTracker.skipPage(this)
        }
        if (isStartExpoTrack()) {
            UTTeamWork.getInstance().startExpoTrack(this)
        }

        savedState = savedInstanceState
        // Runs before initFlow, so tasks from the launching intent are registered before any
        // subclass hook executes.
        injectTaskManager()
        initFlow()
    }
    
    open fun shouldSkipTaskRegistration(): Boolean = false

    private fun injectTaskManager() {
        if (!shouldSkipTaskRegistration()) {
            lifecycle.addObserver(taskManager)
            // The !! throws if the content root cannot be found.
            val rootView = findViewById<View>(android.R.id.content)!!
            taskManager.setRootView(rootView)
            taskManager.registerTasksFromIntent(intent)
        }
    }

    open fun initData() {}
    open fun initView() {}
    open fun startWork() {}

    /**
     * Fixed order: data first so initView can use it, then startWork once views exist.
     */
    fun initFlow() {
        initData()
        initView()
        startWork()
    }

    override fun onResume() {
        super.onResume()

        val pageName = trackPageName
        if (isUTPageTrackEnabled() && !pageName.isNullOrEmpty()) {
            // The tracker receives the lowercased name, while the spm value below is generated
            // from the name as given.
            UTAnalytics.getInstance().defaultTracker.updatePageName(this, pageName.lowercase())
            val spmManager = SpmManager
            // The spm-cnt is regenerated on every resume. Only non-null values of spmCnt, spmUrl
            // and spmPre go into the map. For example, with no spmPre it holds two entries.
            val spmCnt = spmManager.generateSpmCnt(pageName)
            spmManager.updateSpmCnt(spmCnt)
            val properties = mutableMapOf<String, String>()
            spmManager.spmCnt?.let {
                properties["spm-cnt"] = it
            }
            spmManager.spmUrl?.let {
                properties["spm-url"] = it
            }
            spmManager.spmPre?.let {
                properties["spm-pre"] = it
            }
            UTAnalytics.getInstance().defaultTracker.updatePageProperties(this, properties)
        }
    }

    override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)
        // The new intent replaces the stored one, so its tasks are registered; adding the
        // observer again through addObserver changes nothing.
        setIntent(intent)
        injectTaskManager()
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        // Falls back to the class simple name when the page has no tracking name.
        Logger.info("page", "saveState", trackPageName ?: javaClass.simpleName, toString())
    }

    override fun onRestoreInstanceState(savedInstanceState: Bundle) {
        super.onRestoreInstanceState(savedInstanceState)
        Logger.info("page", "restoreState", trackPageName ?: javaClass.simpleName, toString())
    }

    fun showLoading() {
        ensureStateViewAttached()
        stateView.setState(StateView.State.LOADING)
    }

    fun showLoading(
        content: String? = null,
        pagPath: String? = null,
        textColor: Int? = null,
        bgColor: Int? = null,
        pagWidth: Int? = null,
        pagHeight: Int? = null,
        loadType: String? = null
    ) {
        ensureStateViewAttached()
        // Note the argument order: pagPath is passed before content.
        stateView.bindLoadingView(pagPath, content, textColor, bgColor, pagWidth, pagHeight, loadType)
        stateView.setState(StateView.State.LOADING)
    }

    fun setLoadingBgColor(res: Int) {
        stateView.setLoadingBackground(res)
    }

    fun setErrorBackground(res: Int) {
        stateView.setErrorBackground(res)
    }

    fun setRetryText(text: String) {
        stateView.setRetryText(text)
    }

    fun hideLoading() {
        ensureStateViewAttached()
        stateView.setState(StateView.State.SUCCESS)
    }

    /**
     * With showRetry the activity itself is the Refresher, so retry lands in refresh(), which does
     * nothing unless a subclass overrides it.
     */
    fun showErrorView(iconRes: Int, title: String? = null, subtitle: String, showRetry: Boolean = true) {
        ensureStateViewAttached()
        stateView.bindLifeScope(lifecycleScope)
        stateView.bindErrorView(iconRes, title, subtitle, if (showRetry) this else null)
        stateView.setState(StateView.State.ERROR)
    }

    fun showErrorView(iconRes: Int, subtitle: SpannableStringBuilder, showRetry: Boolean = true) {
        ensureStateViewAttached()
        stateView.bindLifeScope(lifecycleScope)
        stateView.bindErrorView(iconRes, subtitle, if (showRetry) this else null)
        stateView.setState(StateView.State.ERROR)
    }

    fun hideErrorView() {
        ensureStateViewAttached()
        stateView.setState(StateView.State.SUCCESS)
    }

    fun ensureStateViewAttached() {
        // The parent check makes attaching happen once; later calls only change state.
        if (stateView.parent == null) {
            val parent = getStateViewContainer() ?: FrameLayout(this).also {
                findViewById<ViewGroup>(android.R.id.content)?.addView(it, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
            }
            parent.addView(stateView)
        }
    }

    /**
     * Default no-op; pages that offer retry must override it.
     */
    override suspend fun refresh(forceRefresh: Boolean) {}

    override fun onWindowFocusChanged(hasFocus: Boolean) {
        super.onWindowFocusChanged(hasFocus)
        if (isDispatchWindowFocusChangeEvent()) {
            ActivityWindowFocusChangeObserver.notifyCallbacks(this, hasFocus)
        }
    }
}
