/*
 * Shows the saved assistant sessions as a paged list with a trailing load-more footer,
 * swipe-to-reveal delete and a clear-all action. initView finds the views, creates the view model,
 * builds the list and then starts observing; startWork requests the first page. The view model's
 * LiveData pushes the list, loading flag and load state back into the adapter and footer. The
 * swipe callback's lastOpenViewHolder is shared by the touch listener and the delete path, which
 * close that row and reset it. Delete and clear only reach the view model after the user confirms
 * a dialog.
 */
package com.tmall.campus.assistant.session.history

import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.ItemTouchHelper
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.didi.drouter.annotation.Router
import com.didi.drouter.api.DRouter
import com.tmall.campus.assistant.R
import com.tmall.campus.assistant.session.history.adapter.HistoryAdapter
import com.tmall.campus.assistant.session.history.adapter.HistoryItemTouchHelperCallback
import com.tmall.campus.assistant.session.history.bean.HistoryItem
import com.tmall.campus.ui.smoothToHorizontal
import com.chad.library.adapter4.QuickAdapterHelper
import com.chad.library.adapter4.loadState.LoadState
import com.tmall.campus.ui.adapter.loadState.trailing.CustomTrailingLoadStateAdapter
import com.chad.library.adapter4.loadState.trailing.TrailingLoadStateAdapter
import com.tmall.campus.ui.base.BaseActivity
import com.tmall.campus.ui.widget.CampusTitleBar
import com.tmall.campus.ui.widget.dialog.ConfirmDialog
import com.tmall.campus.utils.extensions.launch

@Router(path = "/ai/assistant/history")
class HistoryActivity :
    BaseActivity(),
    TrailingLoadStateAdapter.OnTrailingListener {

    override fun getTrackPageName(): String? = null

    lateinit var titleBar: CampusTitleBar
    lateinit var rvHistory: RecyclerView

    lateinit var adapter: HistoryAdapter
    lateinit var itemTouchHelper: ItemTouchHelper
    lateinit var itemTouchHelperCallback: HistoryItemTouchHelperCallback
    lateinit var adapterHelper: QuickAdapterHelper
    lateinit var viewModel: HistoryViewModel

    override fun getLayoutId(): Int = R.layout.activity_session_history

    override fun initView() {
        super.initView()
        titleBar = findViewById(R.id.title_bar)
        rvHistory = findViewById(R.id.rv_history)

        // The view model is tied to this activity, so it must exist before observeViewModel and
        // startWork use it.
        viewModel = ViewModelProvider(this).get(HistoryViewModel::class.java)

        titleBar.setOnRightSecondClickListener {
            onCleanHistory()
        }

        // The observers read the lateinit adapter and adapterHelper, so the list must be built
        // before observing starts.
        initRecyclerView()
        observeViewModel()
    }

    override fun startWork() {
        super.startWork()
        viewModel.loadHistoryList(refresh = true)
    }

    private fun initRecyclerView() {
        adapter = HistoryAdapter()

        rvHistory.layoutManager = LinearLayoutManager(this)

        adapter.setStateViewLayout(this, R.layout.view_session_history_empty)

        // The helper adds the trailing footer, and this activity is its listener, so onLoad,
        // onFailRetry and isAllowLoading are called on it.
        adapterHelper = QuickAdapterHelper.Builder(adapter)
            .setTrailingLoadStateAdapter(CustomTrailingLoadStateAdapter().also { it.setOnLoadMoreListener(this) })
            .build()

        // The RecyclerView gets the helper's combined adapter rather than the raw one, or the
        // footer would not be shown.
        rvHistory.adapter = adapterHelper.adapter

        // This one callback instance is kept so the touch listener and deleteHistoryItem can read
        // and reset its lastOpenViewHolder.
        itemTouchHelperCallback = HistoryItemTouchHelperCallback(adapter)
        itemTouchHelper = ItemTouchHelper(itemTouchHelperCallback)
        itemTouchHelper.attachToRecyclerView(rvHistory)

        adapter.setOnItemClickListener { historyItem ->
            onHistoryItemClick(historyItem)
        }

        adapter.setOnDeleteClickListener { historyItem, position ->
            onDeleteHistoryItem(historyItem, position)
        }

        // 触摸列表时先收起已展开的侧滑项，并消费该事件
        rvHistory.setOnTouchListener { _, event ->
            val lastOpenViewHolder = itemTouchHelperCallback.lastOpenViewHolder
            // The touch that closes an open row is consumed and the reference is cleared, so only
            // the next touch reaches the list.
            if (lastOpenViewHolder != null) {
                lastOpenViewHolder.itemView.smoothToHorizontal(0)
                itemTouchHelperCallback.lastOpenViewHolder = null
                true
            } else {
                false
            }
        }
    }

    fun onDeleteHistoryItem(historyItem: HistoryItem, position: Int) {
        val dialog = ConfirmDialog.create(
            title = "确认删除记录？",
            content = "删除后内容将无法恢复，请谨慎操作",
            positiveBtnText = "确认",
            negativeBtnText = "取消",
        )
        // The listener gets whether the user confirmed; a cancel closes the dialog and deletes
        // nothing.
        dialog.setOnDismissListener { isConfirmed ->
            if (isConfirmed) {
                deleteHistoryItem(historyItem)
            }
        }
        dialog.show(supportFragmentManager, "delete_dialog")
    }

    fun onCleanHistory() {
        val dialog = ConfirmDialog.create(
            title = "确认清空记录？",
            content = "清空后内容将无法恢复，请谨慎操作",
            positiveBtnText = "确认",
            negativeBtnText = "取消",
        )
        dialog.setOnDismissListener { isConfirmed ->
            if (isConfirmed) {
                clearAllHistory()
            }
        }
        dialog.show(supportFragmentManager, "clean_dialog")
    }

    fun onHistoryItemClick(historyItem: HistoryItem) {
        // The chat screen gets the item's origin under the key "aiSession".
        DRouter.build("/aiassistant/chat")
            .putExtra("aiSession", historyItem.origin)
            .start(this)
    }

    fun observeViewModel() {
        // 观察历史记录列表
        viewModel.historyListData.observe(this) { historyList ->
            adapter.isStateViewEnable = true

            val layoutManager = rvHistory.layoutManager as? LinearLayoutManager
            // The position is read before setData, because new data can move the first visible
            // item; a missing layout manager counts as being at the top.
            val isFirstItemVisible = layoutManager == null || layoutManager.findFirstVisibleItemPosition() == 0

            adapter.setData(historyList)

            // 更新 trailing load state（当数据变化时也要更新）
            updateTrailingLoadState()

            // Only a non-empty list that was already at the top is scrolled, so a user who has
            // scrolled down keeps their place. Scrolling now, after a post and after 100 ms puts
            // the list back at the top after later layout passes.
            if (historyList.isNotEmpty() && isFirstItemVisible) {
                rvHistory.scrollToPosition(0)
                // post 后再次滚动到顶部
                rvHistory.post {
                    rvHistory.scrollToPosition(0)
                }
                // 延迟 100ms 再次滚动到顶部
                rvHistory.postDelayed(
                    {
                        rvHistory.scrollToPosition(0)
                    },
                    100,
                )
            }
        }

        // 观察加载状态
        viewModel.isLoading.observe(this) { isLoading ->
            val hasData = viewModel.historyListData.value?.isNotEmpty() == true
            // The full-screen loading is shown only while the list is empty. Loading with data
            // already shown leaves it as it is, and the footer shows progress instead.
            if (isLoading && !hasData) {
                showLoading()
            } else if (!isLoading) {
                hideLoading()
            }
        }

        // 观察错误消息
        viewModel.errorMessage.observe(this) { errorMessage ->
            // 不弹Toast
        }

        // 观察加载更多状态
        viewModel.loadState.observe(this) { state ->
            updateTrailingLoadState()
        }
    }

    fun deleteHistoryItem(historyItem: HistoryItem) {
        viewModel.deleteSession(historyItem.id)
        // The swiped row is closed and forgotten, so the next list touch is not used up closing a
        // row that was deleted.
        itemTouchHelperCallback.lastOpenViewHolder?.itemView?.smoothToHorizontal(0)
        itemTouchHelperCallback.lastOpenViewHolder = null
    }

    fun clearAllHistory() {
        viewModel.clearAllSessions()
    }

    // ========== TrailingLoadStateAdapter.OnTrailingListener 实现 ==========

    override fun onLoad() {
        // Loading and retry both run the same loadMoreHistoryList call through launch.
        this.launch {
            viewModel.loadMoreHistoryList()
        }
    }

    override fun onFailRetry() {
        this.launch {
            viewModel.loadMoreHistoryList()
        }
    }

    /**
     * The footer asks this before it loads; a null loading value counts as not loading, so loading
     * is allowed.
     */
    override fun isAllowLoading(): Boolean = viewModel.isLoading.value != true

    fun updateTrailingLoadState() {
        // With an empty list or no state yet, the footer is set to None, so the empty view is
        // never shown together with a footer. For example, an empty list gives None whatever the
        // load state is.
        val hasData = viewModel.historyListData.value?.isNotEmpty() == true
        val state = viewModel.loadState.value
        if (hasData && state != null) {
            adapterHelper.trailingLoadState = state
        } else {
            adapterHelper.trailingLoadState = LoadState.None
        }
    }
}
