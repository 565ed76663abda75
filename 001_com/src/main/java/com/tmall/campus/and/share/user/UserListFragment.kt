/*
 * Shows one list of users to pick from for sharing, with the list kind set by the type string
 * passed in the arguments. initData reads the type, initView wires the pull-to-refresh layout and
 * the RecyclerView and registers this fragment with ShareUserListActivity, and startWork attaches
 * the observers and loads the first page. Three LiveData streams feed the screen: a paged response
 * that is replaced or appended by page number, a recent-user list submitted whole, and a trailing
 * load state that drives the footer. The footer's onLoad and onFailRetry callbacks fetch later
 * pages, and pull-to-refresh reloads page one.
 */
package com.tmall.campus.and.share.user

import android.content.Context
import android.os.Bundle
import android.view.View
import android.widget.FrameLayout
import android.widget.TextView
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.tmall.campus.and.share.R
import com.tmall.campus.apicenter.enableRetry
import com.tmall.campus.apicenter.getErrorIcon
import com.tmall.campus.apicenter.getErrorMsg
import com.tmall.campus.apicenter.getErrorTip
import com.chad.library.adapter4.QuickAdapterHelper
import com.tmall.campus.ui.adapter.loadState.trailing.CustomTrailingLoadStateAdapter
import com.chad.library.adapter4.loadState.trailing.TrailingLoadStateAdapter
import com.tmall.campus.ui.base.BaseFragment
import com.tmall.campus.ui.widget.FixedSmartRefreshLayout
import com.tmall.campus.ui.widget.PostRefreshHeader
import com.tmall.campus.utils.extensions.launch
import kotlinx.coroutines.Dispatchers

class UserListFragment : BaseFragment(), TrailingLoadStateAdapter.OnTrailingListener {
    /**
     * Null until initData reads the arguments, so the code below falls back to "FOLLOW" for the
     * view model and to an empty string for activity callbacks.
     */
    var type: String? = null
    private val viewModel: UserListViewModel by lazy { ViewModelProvider(this).get(UserListViewModel::class.java) }
    lateinit var rv: RecyclerView
    private val adapter: ShareUserListAdapter by lazy { ShareUserListAdapter() }
    private lateinit var adapterHelper: QuickAdapterHelper
    lateinit var refreshLayout: FixedSmartRefreshLayout

    override fun getFragmentLayoutId(): Int {
        return R.layout.fragment_user_list;
    }

    override fun initData() {
        super.initData()
        // initView, getEmptyView and getPageName all read type, so it has to be set before they
        // run.
        type = arguments?.getString(KEY_TYPE)
    }

    override fun initView(contentView: View) {
        initRefreshLayout(contentView)
        initRv(contentView)
        setErrorBackground(com.tmall.campus.ui.R.color.cb_not_authenticated)
        setLoadingBgColor(com.tmall.campus.ui.R.color.cb_not_authenticated)
        (activity as? ShareUserListActivity)?.registerFragment(this, type.orEmpty())
        // Selection is reported with this list's type and the row position.
        adapter.setOnUserSelectedListener { user, position -> (activity as? ShareUserListActivity)?.onGlobalUserSelected(user, type.orEmpty(), position) }
    }

    override fun startWork() {
        super.startWork()
        addObserver()
        launch(Dispatchers.Main) {
            showLoading()
            // Without a type argument the view model loads as "FOLLOW".
            viewModel.type = type ?: "FOLLOW"
            viewModel.loadFirstPage()
        }
    }

    fun clearSelection() {
        adapter.clearSelection()
    }

    private fun addObserver() {
        viewModel.followedUserResponse.observe(this as LifecycleOwner, Observer {
            // Success and failure both end a pull-to-refresh that is in progress.
            if (refreshLayout.isRefreshing) {
                refreshLayout.finishRefresh()
            }
            if (it.isSuccessful) {
                hideLoading()
                // Null entries are dropped; a null list returns early with loading hidden and the
                // adapter unchanged.
                val usersShared = it.data?.list?.filterNotNull() ?: return@Observer
                // The empty state view can only appear once this is set, so it stays hidden until
                // the first response arrives.
                adapter.isStateViewEnable = true
                // Page 1 replaces the rows, and a higher page appends, so page 2 adds to the rows
                // already shown.
                if (viewModel.curPage == 1) {
                    adapter.submitList(viewModel.mapFollowedUsersToShareUsers(usersShared))
                } else if (viewModel.curPage > 1) {
                    adapter.addAll(viewModel.mapFollowedUsersToShareUsers(usersShared))
                }
            } else {
                // The error view appears only when curPage is 0, and only if the response carries
                // a code; otherwise loading is just hidden and the shown rows are kept.
                if (viewModel.curPage == 0) {
                    it.code?.let { code ->
                        adapter.submitList(null)
                        showErrorView(
                            code.getErrorIcon(),
                            code.getErrorMsg(),
                            code.getErrorTip(),
                            code.enableRetry()
                        )
                    } ?: hideLoading()
                }
            }
        })
        viewModel.recentUserResponse.observe(this as LifecycleOwner, Observer {
            if (refreshLayout.isRefreshing) {
                refreshLayout.finishRefresh()
            }
            hideLoading()
            // The recent list has no paging, so each emission replaces all rows.
            adapter.isStateViewEnable = true
            adapter.submitList(it)
        })
        viewModel.loadState.observe(this as LifecycleOwner, Observer {
            // Sets the footer's loading, complete or failed state.
            adapterHelper.trailingLoadState = it
        })
    }

    private fun initRv(contentView: View) {
        rv = contentView.findViewById(R.id.rv)
        rv.layoutManager = LinearLayoutManager(contentView.context)
        // The adapter shows this view only while its list is empty and isStateViewEnable is true.
        adapter.stateView = getEmptyView(contentView.context)

        // The custom trailing adapter has this fragment as its listener, so onLoad and
        // onFailRetry below drive paging.
        adapterHelper =
            QuickAdapterHelper.Builder(adapter).setTrailingLoadStateAdapter(CustomTrailingLoadStateAdapter().also { it.setOnLoadMoreListener(this) })
                .build()
        rv.adapter = adapterHelper.adapter
    }

    private fun getEmptyView(context: Context): View {
        val newView = layoutInflater.inflate(com.tmall.campus.ui.R.layout.view_empty, FrameLayout(context), false)
        val tv: TextView = newView.findViewById(com.tmall.campus.ui.R.id.tv_empty)
        // Any type other than "FOLLOW", including "RECENT" and null, gets the fans text.
        if (type == "FOLLOW") {
            tv.text = getString(com.tmall.campus.ui.R.string.has_no_follow)
        } else {
            tv.text = getString(com.tmall.campus.ui.R.string.has_no_fans)
        }
        return newView
    }

    private fun initRefreshLayout(contentView: View) {
        refreshLayout = contentView.findViewById(R.id.refresh_layout)
        val refreshHeader = PostRefreshHeader(contentView.context)
        refreshLayout.setRefreshHeader(refreshHeader)
        // The layout's own load-more stays off, since the trailing adapter handles paging.
        refreshLayout.setEnableLoadMore(false)
        refreshLayout.setOnRefreshListener {
            // Unlike refresh(), this skips showLoading and relies on the header spinner, which the
            // observers stop.
            launch { viewModel.loadFirstPage() }
        }
    }

    override fun getPageName(): String {
        // Any type other than "RECENT" or "FOLLOW", null included, is reported as the fans page.
        if (type == "RECENT") {
            return "page_share_contact"
        } else if (type == "FOLLOW") {
            return "page_share_friend"
        }
        return "page_share_fans"
    }

    override suspend fun refresh(force: Boolean) {
        super.refresh(force)
        // Shows the full loading view and reloads page one.
        launch(Dispatchers.Main) {
            showLoading()
            viewModel.loadFirstPage()
        }
    }

    companion object {
        const val KEY_TYPE = "type"
        /**
         * The type goes into the arguments so that initData can read it back.
         */
        fun newInstance(type: String): UserListFragment {
            val fragment = UserListFragment()
            fragment.arguments = Bundle().apply {
                putString(KEY_TYPE, type)
            }
            return fragment
        }
    }

    /**
     * The footer calls this when the list nears its end, and onFailRetry after a failed page, so
     * both request the next page.
     */
    override fun onLoad() {
        launch(Dispatchers.Main) {
            viewModel.loadNextPage()
        }
    }

    override fun onFailRetry() {
        launch(Dispatchers.Main) {
            viewModel.loadNextPage()
        }
    }
}
