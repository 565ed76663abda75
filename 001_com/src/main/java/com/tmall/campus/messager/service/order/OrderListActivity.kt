/*
 * Shows a paged list of orders for the bizId given in the launching intent, and hands a chosen
 * order back to the caller. The view model holds the page counter and publishes responses and
 * footer load states as LiveData. The activity replaces the list on page 1 and appends on later
 * pages. A first load or pull-to-refresh calls loadFirstPage, while the trailing footer calls
 * loadNextPage through onLoad and onFailRetry. startWork registers the observers before it starts
 * the first load.
 */
package com.tmall.campus.messager.service.order

import android.content.Intent
import android.view.View
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.RecyclerView
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import com.tmall.campus.apicenter.enableRetry
import com.tmall.campus.apicenter.getErrorIcon
import com.tmall.campus.apicenter.getErrorMsg
import com.tmall.campus.apicenter.getErrorTip
import com.tmall.campus.messager.R
import com.tmall.campus.messager.service.api.OrderResponses
import com.chad.library.adapter4.BaseQuickAdapter
import com.chad.library.adapter4.QuickAdapterHelper
import com.tmall.campus.ui.adapter.loadState.trailing.CustomTrailingLoadStateAdapter
import com.chad.library.adapter4.loadState.trailing.TrailingLoadStateAdapter
import com.tmall.campus.ui.base.BaseActivity
import com.tmall.campus.ui.widget.PostRefreshHeader
import com.tmall.campus.utils.extensions.launch
import kotlinx.coroutines.Dispatchers

class OrderListActivity : BaseActivity(),
    TrailingLoadStateAdapter.OnTrailingListener,
    BaseQuickAdapter.OnItemChildClickListener<OrderResponses> {

    private val chatRv by lazy { findViewById<RecyclerView>(R.id.rv) }
    private val refreshLayout by lazy { findViewById<SmartRefreshLayout>(R.id.refresh_layout) }

    lateinit var orderListAdapter: OrderListAdapter
    lateinit var adapterHelper: QuickAdapterHelper

    val viewModel: OrderListViewModel by lazy {
        ViewModelProvider(this).get(OrderListViewModel::class.java)
    }


    override fun getLayoutId(): Int = R.layout.activity_order_list

    override fun getTrackPageName() = null

    /**
     * Uses the listener interface's default rather than any version inherited from BaseActivity.
     */
    override fun isAllowLoading(): Boolean = super<TrailingLoadStateAdapter.OnTrailingListener>.isAllowLoading()

    override fun initData() {
        super.initData()
        // Null when the launching intent has no bizId extra.
        viewModel.bizId = intent.getStringExtra("bizId")
    }

    override fun initView() {
        setupRecyclerView()
        setupRefreshLayout()
    }


    override fun startWork() {
        setupObservers()
        loadOrderData()
    }

    private fun setupRecyclerView() {
        orderListAdapter = OrderListAdapter()
        chatRv.layoutManager = androidx.recyclerview.widget.LinearLayoutManager(this)
        chatRv.adapter = orderListAdapter
        orderListAdapter.addOnItemChildClickListener(R.id.btn_send, this)
        orderListAdapter.setStateViewLayout(this, com.tmall.campus.ui.R.layout.view_empty)
        // The custom trailing adapter has this activity as its listener, so onLoad and
        // onFailRetry below receive the footer events.
        adapterHelper = QuickAdapterHelper.Builder(orderListAdapter)
            .setTrailingLoadStateAdapter(CustomTrailingLoadStateAdapter().also { it.setOnLoadMoreListener(this) })
            .build()
        // The helper's combined adapter, which adds the load-state footer, replaces the plain
        // adapter set a few lines above.
        chatRv.adapter = adapterHelper.adapter
    }

    fun setupRefreshLayout() {
        val context = refreshLayout.context ?: return
        refreshLayout.setRefreshHeader(PostRefreshHeader(context))
        // Paging goes through the trailing footer, so the refresh layout only handles pull-down.
        refreshLayout.setEnableLoadMore(false)
        refreshLayout.setOnRefreshListener {
            launch { viewModel.loadFirstPage() }
        }
    }

    private fun setupObservers() {
        with(viewModel) {
            orderListResponse.observe(this@OrderListActivity) { result ->
                if (refreshLayout.isRefreshing) {
                    refreshLayout.finishRefresh()
                }
                if (result.isSuccessful) {
                    hideLoading()
                    // Null entries are dropped, and a null body leaves the list unchanged. For
                    // example, 10 orders at curPage 1 replace the list, and 10 more at curPage 2
                    // append to make 20. At any other curPage the orders are ignored.
                    result.data?.data?.orderListResponses?.filterNotNull()?.let { orders ->
                        orderListAdapter.isStateViewEnable = true
                        when {
                            curPage == 1 -> orderListAdapter.submitList(orders)
                            curPage > 1 -> orderListAdapter.addAll(orders)
                        }
                    }
                } else if (curPage == 0) {
                    // A failure with a null code changes nothing on screen.
                    result.code?.let { code ->
                        orderListAdapter.submitList(null)
                        showErrorView(
                            code.getErrorIcon(),
                            code.getErrorMsg(),
                            code.getErrorTip(),
                            code.enableRetry(),
                        )
                    }
                }
            }

            // The footer's state mirrors the view model's loadState.
            loadState.observe(this@OrderListActivity) { state ->
                adapterHelper.trailingLoadState = state
            }
        }
    }

    fun loadOrderData() {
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

    override fun onFailRetry() {
        launch(Dispatchers.Main) {
            viewModel.loadNextPage()
        }
    }

    /**
     * The force flag is ignored, so a refresh always restarts from the first page and shows the
     * loading view.
     */
    override suspend fun refresh(force: Boolean) {
        loadOrderData()
    }

    override fun onItemClick(adapter: BaseQuickAdapter<OrderResponses, *>, view: View, position: Int) {
        when(view.id){
            R.id.btn_send -> {
                // A null item ends the click without setting a result.
                val order = orderListAdapter.getItem(position)?:return
                // The caller receives the order under the "order" extra when this activity closes.
                setResult(RESULT_OK, Intent().putExtra("order",order))
                finish()
            }
        }
    }
}
