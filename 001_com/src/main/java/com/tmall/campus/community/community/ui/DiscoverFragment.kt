/*
 * Hosts the discover area of the community page: a tab strip above a ViewPager2 of tab pages,
 * wrapped in a host view that reports a collapse progress as the user scrolls. initView binds the
 * views, wires the tab strip and pager, and registers the publish-result and tab-data observers.
 * Tab lists from the shared view model flow through updateTabUI, which filters them, feeds the
 * adapter and tab strip, and then replays any pending tab-select event. Collapse progress from the
 * host drives applyTabCollapse, which slides and fades the tab strip and broadcasts
 * TabCollapseEvent while the fragment is resumed. Tab data is loaded once, on the first resume.
 */
package com.tmall.campus.community.community.ui

import android.os.Handler
import android.os.Looper
import android.view.Gravity
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import androidx.core.view.ViewCompat
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import androidx.viewpager2.widget.ViewPager2
import com.tmall.campus.baseapi.eventbus.LiveEventBus
import com.tmall.campus.community.CommunityUtils
import com.tmall.campus.community.PostUtils
import com.tmall.campus.community.R
import com.tmall.campus.community.community.adapter.CommunityFragmentAdapter
import com.tmall.campus.community.community.adapter.CommunityTaskHelper
import com.tmall.campus.community.community.bean.CommunityTabResourceCode.CommunityTabInfo
import com.tmall.campus.community.community.bean.CommunityTabSelectEvent
import com.tmall.campus.community.community.bean.DiscoverSubTabChangeEvent
import com.tmall.campus.community.community.bean.TabCollapseEvent
import com.tmall.campus.community.community.widget.CommunityHomeTabLayout
import com.tmall.campus.community.community.widget.ImproveInfoBottomDialog
import com.tmall.campus.community.community.widget.NestedViewPager2Host
import com.tmall.campus.community.community.widget.PublishProgressBar
import com.tmall.campus.community.post.bean.PublishProcess
import com.tmall.campus.community.post.bean.PublishResultEvent
import com.tmall.campus.community.publish.AsyncPublishHelper
import com.tmall.campus.ui.R as UiR
import com.tmall.campus.ui.base.BaseFragment
import com.tmall.campus.ui.gone
import com.tmall.campus.ui.util.Resource
import com.tmall.campus.ui.visible
import com.tmall.campus.ui.widget.dialog.NormalConfirmDialog
import com.tmall.campus.user.UserCenter
import com.tmall.campus.utils.extensions.getCurrentFragment
import com.tmall.campus.utils.extensions.isAlive
import com.tmall.campus.utils.extensions.launch
import com.tmall.campus.utils.kv.KVPreferences
import kotlinx.coroutines.Dispatchers

class DiscoverFragment : BaseFragment() {
    /**
     * Scoped to the parent fragment when there is one, so this fragment shares tab data with its
     * parent; it only falls back to its own scope when it has no parent.
     */
    private val viewModel by lazy {
        ViewModelProvider(parentFragment ?: this).get(CommunityViewModel::class.java)
    }
    /**
     * Passed to the progress bar for its posted work; every pending callback is cleared in
     * onDestroyView.
     */
    private val handler by lazy { Handler(Looper.getMainLooper()) }
    lateinit var tabDiscover: CommunityHomeTabLayout
    lateinit var vpDiscover: ViewPager2
    lateinit var fragmentAdapter: CommunityFragmentAdapter
    lateinit var publishProgressBar: PublishProgressBar
    lateinit var vpDiscoverHost: NestedViewPager2Host
    /**
     * Last progress actually applied; applyTabCollapse skips a repeated value, so a first call
     * with 0 changes nothing.
     */
    var lastCollapseProgress = 0f
    var isFirstResumed = false
    /**
     * Keeps the sticky CommunityTabSelectEvent from being observed twice; it is reset in
     * onDestroyView.
     */
    var tabSelectEventRegistered = false

    override fun getFragmentLayoutId(): Int {
        return R.layout.fragment_discover
    }

    override fun getPageName(): String? {
        return null
    }

    override fun initView(contentView: View) {
        tabDiscover = contentView.findViewById(R.id.tab_discover)
        vpDiscover = contentView.findViewById(R.id.vp_discover)
        vpDiscoverHost = contentView.findViewById(R.id.vp_discover_host)
        publishProgressBar = contentView.findViewById(R.id.publish_progress_bar)
        initTabAndViewPager()
        initPublishProgressBar()
        registerPublishResultListener()
        registerPageDataChange()
        vpDiscoverHost.onCollapseProgressChanged = { applyTabCollapse(it) }
        // Scrolling up while already collapsed broadcasts full collapse (1f), except on a web tab,
        // which never collapses.
        vpDiscoverHost.onScrollUpWhileCollapsed = {
            if (isResumed && !isCurrentWebTab()) {
                LiveEventBus.send(TabCollapseEvent(1f), false)
            }
        }
        // The maximum collapse offset is the tab strip height; if it is not measured yet, wait for
        // the first layout, then remove the listener so it runs only once.
        if (ViewCompat.isLaidOut(tabDiscover) && !tabDiscover.isLayoutRequested) {
            vpDiscoverHost.maxCollapseOffset = tabDiscover.height
        } else {
            tabDiscover.addOnLayoutChangeListener(object : View.OnLayoutChangeListener {
                override fun onLayoutChange(
                    v: View, left: Int, top: Int, right: Int, bottom: Int,
                    oldLeft: Int, oldTop: Int, oldRight: Int, oldBottom: Int
                ) {
                    v.removeOnLayoutChangeListener(this)
                    vpDiscoverHost.maxCollapseOffset = v.height
                }
            })
        }
    }

    private fun initTabAndViewPager() {
        // Records the selected index and tab in CommunityUtils before broadcasting, so listeners
        // reading CommunityUtils see the new tab.
        tabDiscover.onTabSelectedListener = { index, tabInfo ->
            CommunityUtils.curTabIndex = index
            CommunityUtils.curTabInfo = tabInfo
            LiveEventBus.send(DiscoverSubTabChangeEvent(tabInfo), false)
        }
        // On touch-down, asks the parent not to intercept, so swipes on the strip stay with the
        // strip; returning false lets the tab strip still handle the event.
        tabDiscover.setOnTouchListener { view, event ->
            if (event.action == MotionEvent.ACTION_DOWN) {
                view.parent?.requestDisallowInterceptTouchEvent(true)
            }
            false
        }
        fragmentAdapter = CommunityFragmentAdapter(childFragmentManager, lifecycle)
        vpDiscover.adapter = fragmentAdapter
        vpDiscover.registerOnPageChangeCallback(object : ViewPager2.OnPageChangeCallback() {
            // A newly selected page starts with the tab strip fully shown.
            override fun onPageSelected(position: Int) {
                vpDiscoverHost.resetCollapse()
            }
        })
    }

    /**
     * Progress runs from 0 (strip shown) to 1 (strip hidden). With a 120px strip and progress 0.5,
     * the strip moves up 60px at alpha 0.5.
     */
    fun applyTabCollapse(progress: Float) {
        if (progress == lastCollapseProgress) return
        // 网页 Tab 不折叠
        if (progress > 0f && isCurrentWebTab()) return
        val h = tabDiscover.height
        // Returns before recording the progress, so a call made before layout is retried by the
        // next one.
        if (h <= 0) return
        lastCollapseProgress = progress

        val hostLp = vpDiscoverHost.layoutParams as? ViewGroup.MarginLayoutParams
        // When collapse begins, the host gets a bottom margin of minus the strip height; it goes
        // back to 0 only at full expansion. Reassigning the same params object makes the view
        // request a new layout.
        if (progress > 0f && hostLp != null && hostLp.bottomMargin == 0) {
            (vpDiscoverHost.layoutParams as ViewGroup.MarginLayoutParams).bottomMargin = -h
            vpDiscoverHost.layoutParams = vpDiscoverHost.layoutParams
        } else if (progress == 0f && hostLp != null && hostLp.bottomMargin != 0) {
            (vpDiscoverHost.layoutParams as ViewGroup.MarginLayoutParams).bottomMargin = 0
            vpDiscoverHost.layoutParams = vpDiscoverHost.layoutParams
        }

        tabDiscover.translationY = -(h * progress)
        tabDiscover.alpha = 1f - progress
        publishProgressBar.translationY = vpDiscoverHost.translationY
        // INVISIBLE rather than GONE keeps the strip measured, so its height stays usable for
        // later calls.
        val vis = if (progress >= 1f) View.INVISIBLE else View.VISIBLE
        if (tabDiscover.visibility != vis) {
            tabDiscover.visibility = vis
        }
        // Only broadcasts while resumed.
        if (isResumed) {
            LiveEventBus.send(TabCollapseEvent(progress), false)
        }
    }

    fun isCurrentWebTab(): Boolean {
        // A missing tab info counts as not a web tab.
        return fragmentAdapter.getTabInfo(vpDiscover.currentItem)?.tabType == "WEB"
    }

    private fun initPublishProgressBar() {
        publishProgressBar.onCancelClick = {
            cancelPublish()
        }
        publishProgressBar.onRetryClick = {
            retryPublish()
        }
        publishProgressBar.afterSuccessListener = {
            afterPublishSuccess()
        }
    }

    private fun registerPublishResultListener() {
        // Sticky, so a publish already under way when this fragment is created is still shown. Any
        // event makes the bar visible, and other process values leave its state unchanged.
        LiveEventBus.on(PublishResultEvent::class.java).observe(viewLifecycleOwner, sticky = true) {
            if (!isAlive()) return@observe
            publishProgressBar.visible()
            when (it.publishProcess) {
                PublishProcess.PUBLISH_START -> {
                    publishProgressBar.showPublishStartUI()
                }
                PublishProcess.PUBLISH_FAILED -> {
                    publishProgressBar.setPublishResult(handler, it)
                }
                PublishProcess.PUBLISH_SUCCESS -> {
                    publishProgressBar.setPublishResult(handler, it)
                    // Only a successful publish may lead to the info dialog.
                    showImproveInfoDialog()
                }
                else -> {}
            }
        }
    }

    private fun cancelPublish() {
        // Showing a dialog after the state is saved would throw, so the dialog is skipped in that
        // case.
        if (!isAlive() || childFragmentManager.isStateSaved) return
        NormalConfirmDialog.newInstance(content = Resource.getString(R.string.cancel_publish_post)).apply {
            setContentGravity(Gravity.CENTER)
            setContentColor(UiR.color.color_191919)
            // The bar is hidden only when the dialog is dismissed with isFinishTask true.
            setOnDismissListener { isFinishTask ->
                if (isFinishTask) publishProgressBar.gone()
            }
        }.show(childFragmentManager, null)
    }

    private fun retryPublish() {
        AsyncPublishHelper.retryPublish()
    }

    private fun afterPublishSuccess() {
        publishProgressBar.gone()
    }

    /**
     * Shown at most once: only if user info is incomplete, the dialog was not shown before and
     * exactly one post has been published. The flag is then stored.
     */
    private fun showImproveInfoDialog() {
        if (!isAlive() || childFragmentManager.isStateSaved) return
        if (UserCenter.isInfoCompleted()) return
        if (PostUtils.hasAlreadyShowInfoDialog()) return
        if (PostUtils.getPublishedPostCount() == 1) {
            ImproveInfoBottomDialog.newInstance().show(childFragmentManager, null)
            KVPreferences.put("already_show_info_dialog", true)
        }
    }

    private fun registerPageDataChange() {
        // Bound to the view lifecycle, so the observer goes away with the view, unlike the
        // event-bus observers bound to the fragment.
        viewModel.communityTabs.observe(viewLifecycleOwner) {
            updateTabUI(it)
        }
    }

    /**
     * Called from updateTabUI, so the sticky event is first delivered only once tabs exist.
     */
    fun registerTabSelectEvent() {
        if (tabSelectEventRegistered) return
        tabSelectEventRegistered = true
        LiveEventBus.on(CommunityTabSelectEvent::class.java).observe(viewLifecycleOwner, sticky = true) {
            handleTabSelectEvent(it)
        }
    }

    fun handleTabSelectEvent(event: CommunityTabSelectEvent) {
        // Clears the pending event first, so it is handled at most once.
        CommunityTaskHelper.pendingTabSelectEvent = null
        if (tabDiscover.tabCount <= 0) return
        val tabs = tabDiscover.data
        val index = when {
            // A tab name takes priority over an index. A name that is not found gives -1, and
            // nothing is selected.
            !event.targetTabName.isNullOrBlank() -> tabs.map { it.tabName }.indexOf(event.targetTabName)
            event.targetIndex?.let { it < 0 } == true -> return
            else -> (event.targetIndex ?: 0).let { if (it >= tabDiscover.tabCount) 0 else it }
        }
        if (index != null && index >= 0) {
            tabDiscover.selectTab(tabDiscover.getTabAt(index))
            val fragment = vpDiscover.getCurrentFragment(childFragmentManager)
            // If the page's fragment does not exist yet, the browse task details are stored in
            // CommunityTaskHelper; otherwise the task starts on the fragment directly.
            if (fragment == null) {
                CommunityTaskHelper.targetIndex = index
                CommunityTaskHelper.browseTaskId = event.browseTaskId
                CommunityTaskHelper.browseTaskTime = event.browseTime
            } else {
                (fragment as? BaseFragment)?.onBrowseTaskStart(event.browseTaskId, event.browseTime)
            }
        }
    }

    fun updateTabUI(tabsData: List<CommunityTabInfo>) {
        val newTabs = filterInvalidTabs(tabsData)
        // An unchanged list skips rebinding. The adapter is only reassigned when setData reports a
        // change.
        if (newTabs == tabDiscover.data) return
        tabDiscover.setData(newTabs)
        if (fragmentAdapter.setData(newTabs)) {
            vpDiscover.adapter = fragmentAdapter
        }
        tabDiscover.setUpWithViewPager2(vpDiscover)
        registerTabSelectEvent()
        // Handles a select event that arrived before any tabs existed.
        CommunityTaskHelper.pendingTabSelectEvent?.let {
            handleTabSelectEvent(it)
        }
        showSwitchTabGuide()
    }

    fun filterInvalidTabs(tabsData: List<CommunityTabInfo>): List<CommunityTabInfo> {
        // Drops web tabs without a link and topic-detail tabs without a topic id.
        return tabsData.filter { tabInfo ->
            when {
                tabInfo.tabType == "WEB" && tabInfo.extra?.linkUrl.isNullOrBlank() -> false
                tabInfo.tabType == "TOPIC_DETAIL" && tabInfo.extra?.topicId.isNullOrBlank() -> false
                else -> true
            }
        }
    }

    fun getCurrentChildFragment(): Fragment? {
        // Returns null when called before initView.
        return if (::vpDiscover.isInitialized) vpDiscover.getCurrentFragment(childFragmentManager) else null
    }

    /** 查询当前累积折叠进度 */
    fun collapseProgress(): Float =
        if (view == null || !::vpDiscoverHost.isInitialized) 0f else vpDiscoverHost.collapseProgress()

    override fun onResume() {
        super.onResume()
        // The tabs load only on the first resume: the cache is used if the view model has no tabs
        // yet, then a network refresh follows. The flag is set only after the refresh returns.
        launch(Dispatchers.Main) {
            if (!isFirstResumed) {
                if (viewModel.communityTabs.value == null) viewModel.loadCommunityTabCache()
                refresh(true)
                isFirstResumed = true
            }
        }
    }

    override suspend fun refresh(force: Boolean) {
        viewModel.refreshCommunityTabs()
    }

    override fun onDestroyView() {
        // No posted progress-bar work runs after the view is gone. Resetting the flag lets a
        // recreated view register again.
        handler.removeCallbacksAndMessages(null)
        tabSelectEventRegistered = false
        super.onDestroyView()
    }

    fun showSwitchTabGuide() {}

    companion object {
        fun newInstance(): DiscoverFragment {
            return DiscoverFragment()
        }
    }
}
