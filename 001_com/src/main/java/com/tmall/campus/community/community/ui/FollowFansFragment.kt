/*
 * Shows one paged list of followed users or fans, chosen by the "type" argument, and keeps each
 * row's follow button in step with follow changes. startWork registers the observers before asking
 * FollowFansViewModel for the first page; pull-to-refresh and refresh reload page one, and the
 * trailing footer asks for the next page. Each response either replaces or extends the adapter
 * list, based on the view model's curPage. Follow changes arrive two ways: from AttentionManager
 * through updateFollowView, and from the AttentionEvent bus, which also adjusts the follow count
 * shown by FollowFansActivity.
 */
package com.tmall.campus.community.community.ui

import android.content.Context
import android.os.Bundle
import android.view.View
import android.widget.FrameLayout
import android.widget.TextView
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import com.tmall.campus.apicenter.enableRetry
import com.tmall.campus.apicenter.getErrorIcon
import com.tmall.campus.apicenter.getErrorMsg
import com.tmall.campus.apicenter.getErrorTip
import com.tmall.campus.baseapi.eventbus.LiveEventBus
import com.tmall.campus.community.PostDetailUtils
import com.tmall.campus.community.R
import com.tmall.campus.community.community.adapter.FollowFansAdapter
import com.tmall.campus.community.post.manager.AttentionManager
import com.chad.library.adapter4.BaseQuickAdapter
import com.chad.library.adapter4.QuickAdapterHelper
import com.tmall.campus.ui.adapter.loadState.trailing.CustomTrailingLoadStateAdapter
import com.chad.library.adapter4.loadState.trailing.TrailingLoadStateAdapter
import com.tmall.campus.ui.base.BaseFragment
import com.tmall.campus.ui.bean.FollowStatus
import com.tmall.campus.ui.bean.FollowedUser
import com.tmall.campus.ui.enums.FollowChannal
import com.tmall.campus.ui.widget.PostRefreshHeader
import com.tmall.campus.ui.widget.community.AttentionCallback
import com.tmall.campus.ui.widget.community.AttentionEvent
import com.tmall.campus.utils.extensions.launch
import kotlinx.coroutines.Dispatchers

class FollowFansFragment : BaseFragment(),
    BaseQuickAdapter.OnItemClickListener<FollowedUser>,
    TrailingLoadStateAdapter.OnTrailingListener,
    BaseQuickAdapter.OnItemChildClickListener<FollowedUser>,
    AttentionCallback {

    lateinit var refreshLayout: SmartRefreshLayout
    lateinit var rv: RecyclerView
    private lateinit var adapterHelper: QuickAdapterHelper

    /**
     * The key joins the class name with the list type, so a follow fragment and a fans fragment
     * get separate event-bus registrations.
     */
    private val ownerKey: String
        get() = FollowFansFragment::class.java.name + viewModel.type

    val viewModel: FollowFansViewModel by lazy {
        ViewModelProvider(this).get(FollowFansViewModel::class.java)
    }
    val adapter: FollowFansAdapter by lazy {
        FollowFansAdapter()
    }
    private var followPos = 0

    override fun getFragmentLayoutId(): Int = R.layout.fragment_follower_fans;

    companion object {
        /**
         * The type is written with putSerializable, but startWork reads it back with getString,
         * which works because the value is a String.
         */
        fun newInstance(type: String): FollowFansFragment {
            val fragment = FollowFansFragment()
            val bundle = Bundle()
            bundle.putSerializable("type", type)
            fragment.arguments = bundle
            return fragment
        }
    }

    override fun initView(contentView: View) {
        initRefreshLayout(contentView)
        initRv(contentView)
        setErrorBackground(com.tmall.campus.ui.R.color.cb_not_authenticated)
        setLoadingBgColor(com.tmall.campus.ui.R.color.cb_not_authenticated)
    }

    /**
     * Observers are added before loading starts so that the first response already has a listener.
     */
    override fun startWork() {
        super.startWork();
        addObserver()
        launch(Dispatchers.Main) {
            showLoading()
            // With no argument the list falls back to "FOLLOW".
            viewModel.type = arguments?.getString("type") ?: "FOLLOW"
            viewModel.loadFirstPage()
        }
    }

    private fun addObserver() {
        viewModel.followedUserResponse.observe(this) { response ->
            if (refreshLayout.isRefreshing) {
                refreshLayout.finishRefresh()
            }
            if (response.isSuccessful()) {
                hideLoading()
                // A success with no list returns here, so the adapter and the activity's count
                // stay as they were.
                val list = response.data?.list?.filterNotNull() ?: return@observe
                adapter.isStateViewEnable = true
                // Page 1 replaces the whole list, which is how a pull-to-refresh wipes stale rows.
                // Later pages are appended. A curPage of 0 matches neither branch.
                if (viewModel.curPage == 1) {
                    adapter.submitList(list)
                } else if (viewModel.curPage > 1) {
                    adapter.addAll(list)
                }
                val activity = activity
                if (activity is FollowFansActivity) {
                    activity.updateCount(viewModel.type, response.data?.count)
                }
            } else if (viewModel.curPage == 0) {
                val code = response.code ?: return@observe
                adapter.submitList(null)
                showErrorView(code.getErrorIcon(), code.getErrorMsg(), code.getErrorTip(), code.enableRetry())
            }
        }
        // Mirrors the view model's paging state onto the footer, which then shows loading, failure
        // with retry, or the no-more-data text.
        viewModel.loadState.observe(this, {
            adapterHelper.trailingLoadState = it
        })

        // Each event updates the first row whose id equals the event's havanaId and then stops.
        LiveEventBus.on(AttentionEvent::class.java).observe(this, ownerKey) { event ->
            adapter.items.forEachIndexed { index, item ->
                if (item.id == event.havanaId) {
                    item.followedStatus = event.followStatus
                    adapter.notifyItemChanged(index)
                    val fragmentActivity = activity
                    if (fragmentActivity != null && fragmentActivity is FollowFansActivity) {
                        // The branch depends on the new status and on this fragment's tab, and
                        // every branch changes the "FOLLOW" count. For example, with followerCount
                        // 10 on the FOLLOW tab, an UNFOLLOW event gives updateCount("FOLLOW", 9).
                        // On the FANS tab, ALL_FOLLOWED gives 11.
                        when {
                            item.followedStatus == FollowStatus.UNFOLLOW.status && viewModel.type == "FOLLOW" -> {
                                fragmentActivity.updateCount("FOLLOW", fragmentActivity.followerCount - 1)
                            }
                            item.followedStatus == FollowStatus.FANS_FOLLOWED.status && viewModel.type == "FANS" -> {
                                fragmentActivity.updateCount("FOLLOW", fragmentActivity.followerCount - 1)
                            }
                            item.followedStatus == FollowStatus.FOLLOWED.status && viewModel.type == "FOLLOW" -> {
                                fragmentActivity.updateCount("FOLLOW", fragmentActivity.followerCount + 1)
                            }
                            item.followedStatus == FollowStatus.ALL_FOLLOWED.status && viewModel.type == "FANS" -> {
                                fragmentActivity.updateCount("FOLLOW", fragmentActivity.followerCount + 1)
                            }
                            else -> {
                            }
                        }
                    }
                    // Only the first matching user is updated
                    return@observe
                }
            }
        }
    }

    private fun initRv(contentView: View) {
        rv = contentView.findViewById(R.id.rv)
        rv.layoutManager = LinearLayoutManager(contentView.context)
        adapter.setOnItemClickListener(this)
        // Taps on the tv_follow child go to onItemClick below. Taps elsewhere on the row go to
        // onClick.
        adapter.addOnItemChildClickListener(R.id.tv_follow, this)
        // The state view is what the adapter shows when the list is empty, once isStateViewEnable
        // is set after the first successful response.
        adapter.stateView = getEmptyView(contentView.context)
        // The footer shows the no-more-data text and has this fragment registered as its
        // listener, so the footer calls onLoad and onFailRetry.
        adapterHelper = QuickAdapterHelper.Builder(adapter)
            .setTrailingLoadStateAdapter(CustomTrailingLoadStateAdapter().also {
                it.setNoMoreDataText(getString(R.string.no_more))
                it.setOnLoadMoreListener(this)
            })
            .build()
        rv.adapter = adapterHelper.adapter
    }

    private fun getEmptyView(context: Context): View {
        // The FrameLayout only supplies layout params while inflating. With attachToRoot set to
        // false, the view is returned unattached.
        val emptyView = layoutInflater.inflate(com.tmall.campus.messager.R.layout.view_session_empty, FrameLayout(context), false)
        val tvEmpty = emptyView.findViewById<TextView>(com.tmall.campus.messager.R.id.tv_empty)
        if (viewModel.type == "FOLLOW") {
            tvEmpty.text = getString(com.tmall.campus.ui.R.string.has_no_follow)
        } else {
            tvEmpty.text = getString(com.tmall.campus.ui.R.string.has_no_fans)
        }
        return emptyView
    }

    /**
     * The refresh layout's own load-more is turned off because paging is driven by the trailing
     * footer.
     */
    private fun initRefreshLayout(contentView: View) {
        refreshLayout = contentView.findViewById(R.id.refresh_layout)
        refreshLayout.setRefreshHeader(PostRefreshHeader(contentView.context))
        refreshLayout.setEnableLoadMore(false)
        refreshLayout.setOnRefreshListener {
            launch {
                viewModel.loadFirstPage()
            }
        }
    }

    /**
     * Returns a page name keyed on the list type.
     */
    override fun getPageName(): String {
        return if (viewModel.type == "FOLLOW") {
            "page_zdz_follow"
        } else {
            "page_zdz_myfans"
        }
    }

    /**
     * Used for an outside refresh. It shows the full-page loading view, unlike pull-to-refresh,
     * which reuses the header.
     */
    override suspend fun refresh(force: Boolean) {
        super.refresh(force)
        launch(Dispatchers.Main) {
            showLoading()
            viewModel.loadFirstPage()
        }
    }

    override fun onLoad() {
        launch(Dispatchers.Main) {
            viewModel.loadNextPage()
        }
    }

    /**
     * A retry after a failed page asks for the next page again, the same as onLoad.
     */
    override fun onFailRetry() {
        launch(Dispatchers.Main) {
            viewModel.loadNextPage()
        }
    }

    override fun onClick(adapter: BaseQuickAdapter<FollowedUser, *>, view: View, position: Int) {
        PostDetailUtils.goProfilePostPage(view.context, false, adapter.getItem(position)?.id)
    }

    /**
     * The manager is created on first use and stays null if the fragment has no activity at that
     * point. In that case follow taps do nothing. The fragment passes itself as the
     * AttentionCallback.
     */
    private val attentionManager by lazy {
        activity?.let { AttentionManager(it, this) }
    }

    override fun onItemClick(adapter: BaseQuickAdapter<FollowedUser, *>, view: View, position: Int) {
        when (view.id) {
            R.id.tv_follow -> {
                // A row without an id returns before any request is made and before followPos
                // changes.
                attentionManager?.postAttention(
                    adapter.getItem(position)?.id ?: return,
                    adapter.getItem(position)?.followedStatus,
                    FollowChannal.POST_FOLLOW_AND_FANS
                )
                // This records which row the request was for, and updateFollowView later looks up
                // that row.
                followPos = position
            }
        }
    }

    /**
     * The row is changed only if the item at followPos still has the same id and its status is
     * different. If the list was replaced since the tap, or an event already applied the status,
     * nothing is redrawn.
     */
    override fun updateFollowView(havanaId: String, followStatus: String) {
        adapter.getItem(followPos)?.apply {
            if (id == havanaId && this.followedStatus != followStatus) {
                this.followedStatus = followStatus
                adapter.notifyItemChanged(followPos)
            }
        }
    }
}
