/*
 * Base list screen for chat sessions: it builds the session adapter, shows it through a helper
 * that appends a trailing load-more row, and gives it to the subclass's view model for data and
 * paging. Swipe-to-delete comes from ItemTouchHelperCallback, whose lastOpenViewHolder the
 * fragment reads to close an open row. initData must run before initView, which uses the adapter
 * it creates.
 */
package com.tmall.campus.messager.session

import android.annotation.SuppressLint
import android.view.View
import androidx.annotation.CallSuper
import androidx.recyclerview.widget.ItemTouchHelper
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.tmall.campus.logger.Logger
import com.tmall.campus.messager.R
import com.tmall.campus.messager.session.bean.SessionInfo
import com.tmall.campus.messager.session.bean.isService
import com.tmall.campus.messager.session.bean.isSystem
import com.chad.library.adapter4.BaseQuickAdapter
import com.chad.library.adapter4.QuickAdapterHelper
import com.chad.library.adapter4.loadState.trailing.TrailingLoadStateAdapter
import com.tmall.campus.ui.base.BaseActivity
import com.tmall.campus.ui.base.BaseFragment
import com.tmall.campus.ui.enums.BlockEnum
import com.tmall.campus.ui.smoothToHorizontal

/**
 * 基类聊天会话列表Fragment
 * @property sessionRv RecyclerView
 * @property adapter SessionAdapter
 * @property adapterHelper QuickAdapterHelper
 */
abstract class BaseSessionFragment :
    BaseFragment(),
    BaseQuickAdapter.OnItemClickListener<SessionInfo>,
    TrailingLoadStateAdapter.OnTrailingListener {
    override fun getPageName(): String? = null

    abstract val sessionViewModel: BaseSessionViewModel
    lateinit var sessionRv: RecyclerView
    lateinit var adapter: SessionAdapter
    lateinit var adapterHelper: QuickAdapterHelper

    override fun getFragmentLayoutId(): Int {
        return R.layout.fragment_session
    }

    @CallSuper
    override fun initData() {
        super.initData()
        adapter = SessionAdapter(arguments?.getString("from"))
    }

    @SuppressLint("ClickableViewAccessibility")
    @CallSuper
    override fun initView(contentView: View) {
        sessionRv = contentView.findViewById(R.id.session_rv)
        sessionRv.layoutManager = LinearLayoutManager(context)
        adapter.setOnItemClickListener(this)
        context?.run {
            adapter.setStateViewLayout(this, R.layout.view_session_empty)
        }
        // The view model receives the raw adapter, not the helper's wrapped one, and pushes
        // session data into it.
        sessionViewModel.bindAdapter(adapter)

        adapterHelper = QuickAdapterHelper.Builder(adapter)
            .setTrailingLoadStateAdapter(this)
            .build()
        // The RecyclerView gets the helper's combined adapter so the trailing load-state row shows
        // after the sessions; onLoad and onFailRetry are its callbacks.
        sessionRv.adapter = adapterHelper.adapter

        val itemTouchHelperCallback = ItemTouchHelperCallback(adapter)
        val itemTouchHelper = ItemTouchHelper(itemTouchHelperCallback)
        itemTouchHelper.attachToRecyclerView(sessionRv)

        // While a row is swiped open, the next touch on any item slides it shut, forgets it and
        // returns true so that touch counts as handled; with no open row it returns false.
        adapter.setOnItemTouchListener { view, event ->
            val openViewHolder = itemTouchHelperCallback.lastOpenViewHolder
            var result = false
            openViewHolder?.itemView?.run {
                smoothToHorizontal(0)
                itemTouchHelperCallback.lastOpenViewHolder = null
                result = true
            }
            result
        }

        // Deleting removes the session by its cid through the view model, closes and forgets the
        // open row so the next touch is not swallowed, and logs the click when the host activity
        // has a tracking page name.
        adapter.addOnItemChildClickListener(R.id.tv_delete) { adapter, _, position ->
            adapter.getItem(position)?.run {
                sessionViewModel.removeSessions(origin.cid)
                itemTouchHelperCallback.lastOpenViewHolder?.itemView?.apply {
                    smoothToHorizontal(0)
                }
                itemTouchHelperCallback.lastOpenViewHolder = null
            }
            (activity as? BaseActivity)?.apply {
                getTrackPageName()?.apply {
                    Logger.viewClick(this, BlockEnum.CUSTOMER_SERVICE_INFO_MOVE.block)
                }
            }
        }
    }

    override fun isAllowLoading(): Boolean {
        // Uses the trailing-listener interface's default rule for whether loading more may start.
        return super<TrailingLoadStateAdapter.OnTrailingListener>.isAllowLoading()
    }

    override fun onLoad() {
        sessionViewModel.loadMore()
    }

    /**
     * A failed page is retried with the same loadMore call as a normal load.
     */
    override fun onFailRetry() {
        sessionViewModel.loadMore()
    }

    fun isSystemSession(sessionInfo: SessionInfo): Boolean = sessionInfo.origin.isSystem()

    fun isServiceSession(sessionInfo: SessionInfo): Boolean = sessionInfo.origin.isService

    abstract override fun onClick(adapter: BaseQuickAdapter<SessionInfo, *>, view: View, position: Int)
}
