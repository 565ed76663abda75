/*
 * Shows a paged list of hot topics with pull-to-refresh and a trailing load-more footer.
 * `newInstance` packs the tab and browse-task values into arguments, which `initData` reads back.
 * `initView` wires the RecyclerView through `QuickAdapterHelper` and sets up the refresh header,
 * and `startWork` registers observers and then requests the first page. The view model's
 * `hotTopicList` fills the adapter: the first page replaces the list, later pages append, and an
 * early failure shows the error view. `loadState` drives the footer, and `onResume` starts a
 * browse task at most once.
 */
package com.tmall.campus.community.topic.hot

import android.os.Bundle
import android.view.View
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import com.tmall.campus.apicenter.enableRetry
import com.tmall.campus.apicenter.getErrorIcon
import com.tmall.campus.apicenter.getErrorMsg
import com.tmall.campus.apicenter.getErrorTip
import com.tmall.campus.community.PostUtils
import com.tmall.campus.community.R
import com.tmall.campus.community.community.adapter.CommunityTaskHelper
import com.tmall.campus.community.topic.bean.PostHotTopic
import com.tmall.campus.logger.Logger
import com.chad.library.adapter4.BaseQuickAdapter
import com.chad.library.adapter4.QuickAdapterHelper
import com.chad.library.adapter4.loadState.trailing.TrailingLoadStateAdapter
import com.tmall.campus.ui.base.BaseFragment
import com.tmall.campus.ui.enums.BlockEnum
import com.tmall.campus.ui.widget.PostRefreshHeader
import com.tmall.campus.utils.extensions.launch
import kotlinx.coroutines.Dispatchers

class HotTopicFragment : BaseFragment(),
    TrailingLoadStateAdapter.OnTrailingListener,
    BaseQuickAdapter.OnItemClickListener<PostHotTopic.LocalHotTopic> {

    private lateinit var rv: RecyclerView
    private lateinit var refreshLayout: SmartRefreshLayout
    private lateinit var adapterHelper: QuickAdapterHelper

    private var tabName: String? = null
    private var tabKey: String? = null

    private var browseTaskId: String? = null
    private var browseTime: Int? = null
    /**
     * Set after the first start so later `onResume` calls do not restart the browse task for this
     * fragment instance.
     */
    private var isTaskStarted: Boolean = false

    companion object {
        const val KEY_TAB_NAME = "tabName"
        const val KEY_TAB_KEY = "tabKey"

        fun newInstance(
            tabName: String?,
            tabKey: String?,
            browseTaskId: String? = null,
            browseTime: Int? = null
        ): HotTopicFragment = HotTopicFragment().apply {
            arguments = Bundle().apply {
                tabName?.let { putString(KEY_TAB_NAME, it) }
                tabKey?.let { putString(KEY_TAB_KEY, it) }
                // These keys are literal strings, not constants, and must match the reads in
                // `initData`.
                browseTaskId?.let { putString("browseTaskId", it) }
                browseTime?.let { putInt("browseTime", it) }
            }
        }
    }

    private val viewModel by lazy {
        ViewModelProvider(this)[HotTopicViewModel::class.java]
    }

    private val hotTopicAdapter by lazy {
        HotTopicAdapter()
    }

    override fun initData() {
        super.initData()
        tabName = arguments?.getString(KEY_TAB_NAME)
        tabKey = arguments?.getString(KEY_TAB_KEY)

        browseTaskId = arguments?.getString("browseTaskId")
        // `Bundle.getInt` returns 0 for a missing key, so `browseTime` is 0 rather than null
        // whenever arguments exist, even if no time was passed.
        browseTime = arguments?.getInt("browseTime")
    }

    override fun getFragmentLayoutId() = R.layout.fragment_hot_discussion

    override fun initView(contentView: View) {
        rv = contentView.findViewById(R.id.rv)
        refreshLayout = contentView.findViewById(R.id.refresh_layout)

        initRv()
        initHeader()
    }

    private fun initHeader() {
        val context = refreshLayout.context ?: return
        refreshLayout.setRefreshHeader(PostRefreshHeader(context))
        // The refresh layout's own load-more is off because paging comes from the trailing
        // load-state footer.
        refreshLayout.setEnableLoadMore(false)

        // Pull-to-refresh reloads from the first page; the spinner stops in the `hotTopicList`
        // observer once a result arrives.
        refreshLayout.setOnRefreshListener {
            launch {
                viewModel.loadFirstHotTopicPage()
            }
        }
    }

    private fun initRv() {
        hotTopicAdapter.setOnItemClickListener(this)

        adapterHelper = QuickAdapterHelper.Builder(hotTopicAdapter)
            .setTrailingLoadStateAdapter(this)
            .build()
        rv.adapter = adapterHelper.adapter
        rv.layoutManager = LinearLayoutManager(activity ?: return)
    }

    override fun startWork() {
        super.startWork()
        // Observers are attached before the first load request is launched.
        addObserver()
        launch(context = Dispatchers.Main) {
            showLoading()
            viewModel.loadFirstHotTopicPage()
        }
    }

    override fun onResume() {
        super.onResume()
        if (browseTaskId != null && browseTime != null && !isTaskStarted) {
            onBrowseTaskStart(browseTaskId!!, browseTime!!)
            isTaskStarted = true
            CommunityTaskHelper.clearTask()
        }
    }

    private fun addObserver() {
        viewModel.hotTopicList.observe(this) {
            // Stops the refresh animation on every result, whether it succeeded or failed.
            if (refreshLayout.isRefreshing) {
                refreshLayout.finishRefresh()
            }
            if (it.isSuccessful) {
                hideLoading()
                // For example, with `curPage` at 1 the list is replaced, and at 2 the new items
                // are appended after the existing ones.
                if (viewModel.curPage <= 1) {
                    // 首页直接赋值，避免越加越多
                    hotTopicAdapter.submitList(ArrayList(it.data ?: return@observe))
                } else {
                    hotTopicAdapter.addAll(it.data ?: return@observe)
                }
            } else {
                // The full error view appears only when `curPage` is 0. A failure with `curPage`
                // of 1 or more keeps the current list, and the footer's load state reports it.
                if (viewModel.curPage == 0) {
                    // 展示错误页面
                    val errorCode = it.code ?: return@observe
                    // Clears the list so old items do not remain under the error view.
                    hotTopicAdapter.submitList(null)
                    showErrorView(
                        icon = errorCode.getErrorIcon(),
                        content = errorCode.getErrorMsg(),
                        tip = errorCode.getErrorTip(),
                        needRetry = errorCode.enableRetry()
                    )
                }
            }
        }
        viewModel.loadState.observe(this) {
            // The footer's state follows the view model, and the footer in turn calls `onLoad` or
            // `onFailRetry`.
            adapterHelper.trailingLoadState = it
        }
    }

    override fun isAllowLoading(): Boolean {
        return super.isAllowLoading()
    }

    /**
     * For example, `tabKey` "hot" gives "page_community_tab_hot"; a null or blank key gives
     * "page_community_tab_".
     */
    override fun getPageName(): String = "page_community_tab_${tabKey?.takeIf { it.isNotBlank() } ?: ""}"

    override fun getPageObject(): HotTopicFragment = this

    override suspend fun refresh(force: Boolean) {
        super.refresh(force)
        launch(context = Dispatchers.Main) {
            showLoading()
            viewModel.loadFirstHotTopicPage()
        }
    }

    /**
     * Called by the trailing adapter when the list scrolls to its end; it requests the next page
     * on the main dispatcher.
     */
    override fun onLoad() {
        launch(Dispatchers.Main) {
            viewModel.loadNextHotTopicPage()
        }
    }

    /**
     * Runs after the user taps retry on a failed footer, and requests the same next page as
     * `onLoad`.
     */
    override fun onFailRetry() {
        launch(Dispatchers.Main) {
            viewModel.loadNextHotTopicPage()
        }
    }

    override fun onClick(
        adapter: BaseQuickAdapter<PostHotTopic.LocalHotTopic, *>,
        view: View,
        position: Int
    ) {
        val item = adapter.items.getOrNull(position)
        // Items whose `topicId` equals either of the two placeholder strings open no detail page
        // and log no click.
        if (item != null && item.topicId != "创建话题" && item.topicId != "话题封面") {
            val topicId = item.topicId
            val actType = item.actType
            PostUtils.openTopicDetailPage(topicId, actType, context ?: return)
            // The click is logged only after the detail page was opened, so it is skipped when the
            // context is null.
            Logger.viewClick("partner_hotdiscussion", BlockEnum.PARTNER_ITEM_HOTDISCUSSION.block)
        }
    }
}
