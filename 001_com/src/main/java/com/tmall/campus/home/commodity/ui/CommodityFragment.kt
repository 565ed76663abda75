/*
 * Shows a paged list of commodities in a two-column staggered grid, with a refresh-state header
 * and a load-more footer chained around the item adapter. initView creates the adapter, starts
 * collecting its load states and then sets up the RecyclerView. Later, startWork reads the channel
 * type from the arguments and binds the view model's paging flow to that adapter. Load-state
 * changes fan out to the header and footer, and each finished refresh copies the adapter's item
 * count into the view model. Item and operation clicks both open a web view with the clicked
 * value.
 */
package com.tmall.campus.home.commodity.ui

import android.graphics.Rect
import android.os.Bundle
import android.os.Parcelable
import android.view.View

import androidx.lifecycle.ViewModelProvider
import androidx.paging.LoadState
import androidx.recyclerview.widget.ConcatAdapter
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.StaggeredGridLayoutManager

import com.tmall.campus.home.R
import com.tmall.campus.home.commodity.CommodityViewModel
import com.tmall.campus.home.commodity.adapter.CommodityAdapter
import com.tmall.campus.home.commodity.adapter.LoadMoreAdapter
import com.tmall.campus.home.commodity.adapter.RefreshStateAdapter
import com.tmall.campus.home.commodity.manager.PagingManager
import com.tmall.campus.route.openWebViewUrl
import com.tmall.campus.ui.base.BaseFragment
import com.tmall.campus.ui.util.Resource
import com.tmall.campus.utils.extensions.launch

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.collectLatest

class CommodityFragment : BaseFragment() {

    var channelType: String? = null
    val commodityGap = Resource.getDimens(com.tmall.campus.ui.R.dimen.dp_12).toInt()

    var commodityAdapter: CommodityAdapter? = null
    private val refreshHeader: RefreshStateAdapter by lazy {
        RefreshStateAdapter()
    }
    internal val viewModel: CommodityViewModel by lazy {
        ViewModelProvider(this)
            .get(CommodityViewModel::class.java)
    }
    lateinit var loadMoreAdapter: LoadMoreAdapter
    lateinit var concatAdapter: ConcatAdapter
    private var rvCommodity: CommodityRecyclerView? = null
    val childRecyclerView: CommodityRecyclerView?
        get() = rvCommodity

    var totalItems = 0

    /**
     * Scrolls to the top before asking the paging adapter to reload, so the new list shows from
     * its first item. Does nothing until initView has created the adapter and found the view.
     */
    fun refreshCommodityFlow() {
        rvCommodity?.scrollToPosition(0)
        commodityAdapter?.refresh()
    }

    override fun getFragmentLayoutId(): Int = R.layout.fragment_commodity

    override fun initView(contentView: View) {
        commodityAdapter = CommodityAdapter(contentView.context)

        // Each time the refresh state becomes NotLoading, the current item count is stored and
        // pushed to the view model. collectLatest drops handling of any emission that a newer one
        // replaces.
        launch(Dispatchers.Main) {
            commodityAdapter?.loadStateFlow?.collectLatest { loadStates ->
                if (loadStates.refresh is LoadState.NotLoading) {
                    totalItems = commodityAdapter?.itemCount ?: 0
                    viewModel.setTotalItems(totalItems)
                }
            }
        }

        // initRecyclerView depends on this lookup. If it returns null, every later rvCommodity
        // call is skipped without error.
        rvCommodity = contentView.findViewById(R.id.rv_commodity)

        initRecyclerView()
    }

    private fun initRecyclerView() {
        initAdapter()
        initLayoutManager()
        initItemOffsets()

        // When the staggered grid closes gaps while scrolling, mark the item
        // decoration insets dirty so the spacing is recalculated.
        try {
            // Both lookups reach non-public members by reflection. If either fails, the exception
            // is printed and no scroll listener is added, so the grid still works without the gap
            // handling.
            val checkForGapMethod = StaggeredGridLayoutManager::class.java.getDeclaredMethod("checkForGaps")
                .apply { isAccessible = true }
            val markItemDecorInsetsDirtyMethod = RecyclerView::class.java.getDeclaredMethod("markItemDecorInsetsDirty")
                .apply { isAccessible = true }
            rvCommodity?.addOnScrollListener(object : RecyclerView.OnScrollListener() {
                override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                    super.onScrolled(recyclerView, dx, dy)
                    val checked: Boolean = checkForGapMethod
                        .invoke(rvCommodity?.layoutManager) as Boolean
                    if (checked) {
                        markItemDecorInsetsDirtyMethod
                            .invoke(recyclerView)
                    }
                }
            })
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    private fun initAdapter() {
        // The footer's retry action re-runs the failed page load of the commodity adapter.
        loadMoreAdapter = LoadMoreAdapter {
            commodityAdapter?.retry()
        }
        commodityAdapter?.apply {
            setOnItemClickListener { openWebViewUrl(it) }
            setOnOperationCommodityClick { openWebViewUrl(it) }

            // The footer receives the whole combined load state, while the header only receives
            // the refresh state.
            addLoadStateListener { loadStates ->
                loadMoreAdapter.updateLoadState(loadStates)
                refreshHeader.updateLoadState(loadStates.refresh)
            }
        }

        // The argument order sets the on-screen order of header, items and footer. loadMoreAdapter
        // is lateinit, so it must be assigned before this line.
        concatAdapter =
            ConcatAdapter(refreshHeader, commodityAdapter, loadMoreAdapter)
        rvCommodity?.adapter = concatAdapter
    }

    private fun initLayoutManager() {
        rvCommodity?.layoutManager = object : StaggeredGridLayoutManager(
            SPAN_COUNT,
            VERTICAL
        ) {
            // Holds the layout state saved on detach and restores it on the next attach, so the
            // scroll position survives detaching and reattaching. It is null on the first attach.
            var state: Parcelable? = null
            override fun onAttachedToWindow(view: RecyclerView?) {
                onRestoreInstanceState(state)
                super.onAttachedToWindow(view)
            }

            override fun onDetachedFromWindow(
                view: RecyclerView?,
                recycler: RecyclerView.Recycler?
            ) {
                state = onSaveInstanceState()
                super.onDetachedFromWindow(view, recycler)
            }

        }
    }

    private fun initItemOffsets() {
        rvCommodity?.addItemDecoration(object : RecyclerView.ItemDecoration() {
            override fun getItemOffsets(
                outRect: Rect,
                view: View,
                parent: RecyclerView,
                state: RecyclerView.State
            ) {
                super.getItemOffsets(outRect, view, parent, state)
                (view.layoutParams as? StaggeredGridLayoutManager.LayoutParams)?.apply {
                    // If commodityGap resolves to 12 px, a left-column item gets 12 left and 6
                    // right, and a right-column item gets 6 left and 12 right. The middle gap then
                    // totals 12, matching the outer edges. Views without staggered-grid layout
                    // params keep zero offsets.
                    if (spanIndex % SPAN_COUNT == 0) {
                        outRect.left = commodityGap
                        outRect.right = commodityGap / 2
                    } else {
                        outRect.left = commodityGap / 2
                        outRect.right = commodityGap
                    }
                }

            }
        })
    }

    override fun startWork() {
        // Without a channel type argument, nothing is requested.
        arguments?.getString(KEY_CHANNEL_TYPE)?.let {
            channelType = it
            requestCommodityInfo(it)
        }
    }

    /**
     * Builds a new paging flow for the channel and passes it, with the adapter, to PagingManager.
     * If the adapter is null, the flow is built but never bound.
     */
    fun requestCommodityInfo(channelType: String) {
        launch(Dispatchers.Main) {
            val flow =
                viewModel.loadCommodityFlow(channelType)
            commodityAdapter?.apply {
                PagingManager
                    .bindPaging(this@apply, flow)
            }
        }
    }

    override fun getPageName(): String? = null

    companion object {

        const val SPAN_COUNT = 2
        const val KEY_CHANNEL_TYPE = "commodity_channel"

        /**
         * A null channelType is stored in the arguments, but startWork then skips the request.
         */
        fun newInstance(channelType: String? = null) =
            CommodityFragment().apply {
                arguments = Bundle().apply {
                    putString(KEY_CHANNEL_TYPE, channelType)
                }
            }
    }
}
