/*
 * Shows a paged list of hot discussion topics and opens a topic's detail page when an item is
 * tapped. startWork registers observers on the view model's hotTopics and loadState streams, then
 * launches the first load. Pull-to-refresh, refresh(), trailing load-more and retry all call into
 * the view model, and every result comes back through those observers rather than as return
 * values. The observers touch the lateinit views and helper, so initViews must have set them
 * before any result arrives. The tab key from the arguments bundle decides the page name.
 */
package com.tmall.campus.community.topic

import android.os.Bundle
import android.view.View
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import com.tmall.campus.community.R
import com.tmall.campus.community.topic.bean.PostHotTopic
import com.chad.library.adapter4.BaseQuickAdapter
import com.chad.library.adapter4.loadState.trailing.TrailingLoadStateAdapter
import com.tmall.campus.ui.base.BaseFragment
import com.tmall.campus.ui.enums.BlockEnum
import com.tmall.campus.ui.widget.PostRefreshHeader
import f.w.a.b.d.a.f_2
import lib.campus.core.widget.adapter.AdapterHelper
import lib.campus.core.coroutine.scope.launchUI
import lib.campus.core.api.canRetry
import lib.campus.core.api.errorImage
import lib.campus.core.api.errorMessage
import lib.campus.core.api.errorTitle
import lib.campus.core.router.TopicRouter
import lib.campus.core.track.ExposureTracker
import i.b.ka

/**
 * The fragment itself serves as the trailing load-more listener and the item click listener, so
 * those callbacks arrive as its own overrides below.
 */
class HotTopicFragment : BaseFragment(), TrailingLoadStateAdapter.OnTrailingListener,
    BaseQuickAdapter.OnItemClickListener<PostHotTopic.LocalHotTopic> {

    private lateinit var rv: RecyclerView
    private lateinit var refreshLayout: SmartRefreshLayout
    private lateinit var adapterHelper: AdapterHelper
    /**
     * This adapter holds the topic items, but the RecyclerView shows the wrapper built around it
     * by adapterHelper.
     */
    private val hotTopicAdapter by lazy { HotTopicAdapter() }
    private val viewModel: HotTopicViewModel by lazy {
        ViewModelProvider(this).get(
            HotTopicViewModel::class.java
        )
    }

    private var tabName: String? = null
    private var tabKey: String? = null

    override fun getLayoutId(): Int {
        return R.layout.fragment_hot_discussion
    }

    override fun readArguments() {
        super.readArguments()
        tabName = arguments?.getString(ARG_TAB_NAME)
        tabKey = arguments?.getString(ARG_TAB_KEY)
    }

    override fun startWork() {
        super.startWork()
        addObserver()
        launchUI(ka.e()) {
            setLoading()
            viewModel.loadHotTopics()
        }
    }

    override fun getFragment(): HotTopicFragment {
        return this
    }

    companion object {

        const val ARG_TAB_NAME = "tabName"
        const val ARG_TAB_KEY = "tabKey"

        /**
         * Null arguments are left out of the bundle, so readArguments reads null for them.
         */
        fun newInstance(tabName: String?, tabKey: String?): HotTopicFragment {
            val fragment = HotTopicFragment()
            val bundle = Bundle()
            if (tabName != null) {
                bundle.putString(ARG_TAB_NAME, tabName)
            }
            if (tabKey != null) {
                bundle.putString(ARG_TAB_KEY, tabKey)
            }
            fragment.arguments = bundle
            return fragment
        }
    }

    override fun initViews(contentView: View) {
        rv = contentView.findViewById(R.id.rv)
        refreshLayout = contentView.findViewById(R.id.refresh_layout)
        initRecyclerView()
        initHeader()
    }

    private fun initHeader() {
        val context = refreshLayout.context ?: return
        refreshLayout.setRefreshHeader(PostRefreshHeader(context))
        refreshLayout.p(false)
        refreshLayout.setOnRefreshListener { onRefresh(this, it) }
    }

    private fun initRecyclerView() {
        hotTopicAdapter.setOnItemClickListener(this)
        adapterHelper = AdapterHelper.Builder(hotTopicAdapter)
            .withLoadStateTrailing(this)
            .build()
        // The wrapping adapter adds a trailing load-state row after the topic items, and list
        // changes made on hotTopicAdapter still show through it.
        rv.adapter = adapterHelper.getTrailingLoadStateAdapter()
        // The layout manager is set only while an activity is attached.
        val context = activity ?: return
        rv.layoutManager = LinearLayoutManager(context)
    }

    override fun onItemClick(
        adapter: com.chad.library.adapter4.BaseQuickAdapter<PostHotTopic.LocalHotTopic, *>,
        view: View,
        position: Int
    ) {
        // A position outside the current items gives null and the click is ignored.
        val hotTopic = adapter.items.getOrNull(position) ?: return
        val topicId = hotTopic.topicId
        // Placeholder entries are not real topics and do not open a detail page
        if (topicId != null && topicId != "创建话题" && topicId != "话题封面") {
            // With no activity the whole method returns, so the click is not tracked either.
            TopicRouter.openTopic(topicId, activity ?: return)
            ExposureTracker.trackClick("partner_hotdiscussion", BlockEnum.PARTNER_ITEM_HOTDISCUSSION.block)
        }
    }

    private fun addObserver() {
        viewModel.hotTopics.observe(this) { it ->
            if (refreshLayout.e()) {
                refreshLayout.k()
            }
            when {
                it.isSuccess -> {
                    completeLoading()

                    // A success with null data ends the loading state but leaves the list
                    // unchanged.
                    val data = it.data ?: return@observe
                    // Page index 0 or 1 replaces the list with a copy of the data, and a higher
                    // index such as 2 appends it.
                    if (viewModel.pageIndex <= 1) {
                        hotTopicAdapter.submitList(ArrayList(data))
                    } else {
                        hotTopicAdapter.addAll(data)
                    }
                }
                // A failure changes the list only at page index 0, and only when an error code is
                // present: the list is cleared and the error view is shown, with retry allowed if
                // canRetry says so.
                viewModel.pageIndex == 0 -> {
                    it.errorCode?.let {
                        hotTopicAdapter.submitList(null)
                        showError(it.errorImage(), it.errorTitle(), it.errorMessage(), it.canRetry())
                    }
                }
            }
        }
        // Each load state is forwarded to the trailing row, which is how load-more progress and
        // failures are shown.
        viewModel.loadState.observe(this) { it ->
            adapterHelper.setTrailingLoadState(it)
        }
    }

    /**
     * Runs the same first-page load as startWork but without setLoading, so the current list stays
     * on screen until the new result arrives.
     */
    private fun onRefresh(fragment: HotTopicFragment, refreshLayout: f_2) {
        launchUI {
            fragment.viewModel.loadHotTopics()
        }
    }

    override fun canLoadMore(): Boolean {
        return super.canLoadMore()
    }

    override fun onLoad() {
        launchUI(ka.e()) {
            viewModel.loadMoreHotTopics()
        }
    }

    /**
     * A retry after a failed load-more asks for the next page in the same way as onLoad.
     */
    override fun onFailRetry() {
        launchUI(ka.e()) {
            viewModel.loadMoreHotTopics()
        }
    }

    override suspend fun refresh(manual: Boolean) {
        super.refresh(manual)
        launchUI(ka.e()) {
            setLoading()
            viewModel.loadHotTopics()
        }
    }

    override fun getPageName(): String {
        val key = tabKey
        // For example, a tab key of "hot" gives "page_community_tab_hot", and a null or blank key
        // gives just "page_community_tab_".
        return "page_community_tab_".plus(if (key.isNullOrBlank()) "" else key)
    }
}
