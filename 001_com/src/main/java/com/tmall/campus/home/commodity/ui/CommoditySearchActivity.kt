/*
 * Runs a keyword search for commodities and shows the paged results in a two-column staggered
 * grid. Editing the text only records the keyword, and clears the list when the box becomes empty.
 * A search starts from the search button or the keyboard's search action: it cancels any earlier
 * search job and collects a new paging flow from the view model into the adapter. The adapter's
 * load states drive a header and a footer that are joined with it in one ConcatAdapter, and the
 * view model's first-page-empty signal swaps the list for a no-results view. A touch outside the
 * input field drops focus and hides the keyboard.
 */
package com.tmall.campus.home.commodity.ui

import android.content.Context
import android.content.Intent
import android.graphics.Rect
import android.view.MotionEvent
import android.view.View
import android.widget.EditText
import android.widget.ImageView

import androidx.lifecycle.ViewModelProvider
import androidx.paging.PagingData
import androidx.recyclerview.widget.ConcatAdapter
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.StaggeredGridLayoutManager

import com.didi.drouter.annotation.Router
import com.tmall.campus.home.R
import com.tmall.campus.home.commodity.CommodityViewModel
import com.tmall.campus.home.commodity.adapter.CommodityAdapter
import com.tmall.campus.home.commodity.adapter.LoadMoreAdapter
import com.tmall.campus.home.commodity.adapter.RefreshStateAdapter
import com.tmall.campus.home.commodity.bean.CommodityInfo
import com.tmall.campus.route.openWebViewUrl
import com.tmall.campus.ui.gone
import com.tmall.campus.ui.setOnThrottleClickListener
import com.tmall.campus.ui.visible
import com.tmall.campus.ui.base.BaseActivity
import com.tmall.campus.ui.util.Resource
import com.tmall.campus.ui.widget.CleanableEditText
import com.tmall.campus.ui.widget.CleanableSearchEditText
import com.tmall.campus.utils.SoftKeyBoardHelper
import com.tmall.campus.utils.extensions.launch

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.Flow

import com.tmall.campus.ui.R as UiR

@Router(path = "/search/commodity")
class CommoditySearchActivity : BaseActivity(), SoftKeyBoardHelper.OnSoftKeyBoardChangeListener {

    private lateinit var cetSearch: CleanableSearchEditText
    private lateinit var cetInput: CleanableEditText
    private lateinit var rvCommodity: RecyclerView
    /**
     * Updated on every text change but read only when a search starts, so typing alone never sends
     * a request.
     */
    private var keyword: String? = null
    private lateinit var ivBack: ImageView
    private val maxInputLength = MAX_INPUT_NUMBER

    /**
     * Gap g for the item decoration below: each outer edge gets g, and the gutter between the two
     * columns gets g/2 from each side.
     */
    private val commodityGap = Resource.getDimens(UiR.dimen.dp_12).toInt()

    private val commodityAdapter: CommodityAdapter by lazy {
        CommodityAdapter(this)
    }

    private val refreshHeader: RefreshStateAdapter by lazy {
        RefreshStateAdapter()
    }

    private var loadMoreAdapter: LoadMoreAdapter? = null

    private var concatAdapter: ConcatAdapter? = null

    /**
     * Kept so that each new search can cancel the previous collecting coroutine before it starts
     * its own.
     */
    private var searchJob: Job? = null

    /**
     * Obtained through a ViewModelProvider scoped to this activity, so later lookups from it
     * return the same instance.
     */
    private val viewModel: CommodityViewModel by lazy {
        ViewModelProvider(this)[CommodityViewModel::class.java]
    }

    companion object {
        const val MAX_INPUT_NUMBER = 50
        const val SPAN_COUNT = 2

        /**
         * Builds a plain explicit intent with no extras, so the search box always starts empty.
         */
        fun start(context: Context) {
            val intent = Intent(context, CommoditySearchActivity::class.java)
            context.startActivity(intent)
        }
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_commodity_search
    }

    override fun initView() {
        cetSearch = findViewById(R.id.cet_search)
        cetInput = cetSearch.findViewById(UiR.id.cet_input)
        rvCommodity = findViewById(R.id.rv_commodity)
        ivBack = findViewById(R.id.iv_back)

        initRecyclerView()
        initSearchBox()
        registerEditTextChangeListener()
        registerKeyboardListener()

        ivBack.setOnThrottleClickListener {
            onBackPressed()
        }

        //结果列表只逻辑处理
        viewModel.isFirstPageEmpty.observe(this) {
            // True hides the list and shows the no-results view; false restores the list and
            // removes any error view.
            if (it) {
                rvCommodity.gone()
                showNoSearchResults()
            } else {
                rvCommodity.visible()
                hideErrorView()
            }
        }
    }

    private fun initRecyclerView() {
        //尾部加载更多，失败时重试
        loadMoreAdapter = LoadMoreAdapter {
            commodityAdapter.retry()
        }

        //加载状态监听
        commodityAdapter.addLoadStateListener {
            // The footer gets the full combined load states and the header gets only the refresh
            // state, so the header follows first-page loads and the footer follows appends.
            loadMoreAdapter?.updateLoadState(it)
            refreshHeader.updateLoadState(it.refresh)
        }

        commodityAdapter.setOnItemClickListener {
            openWebViewUrl(this, it)
        }

        //ConcatAdapter 布局顺序 头布局 内容 尾布局
        concatAdapter = ConcatAdapter(refreshHeader, commodityAdapter, loadMoreAdapter)
        // The order in the ConcatAdapter fixes absolute positions: header items come first, so the
        // decoration's position checks count them too.
        rvCommodity.adapter = concatAdapter
        rvCommodity.layoutManager = StaggeredGridLayoutManager(SPAN_COUNT, RecyclerView.VERTICAL)
        checkGap()
        initItemOffsets()
    }

    private fun checkGap() {
        // Both non-public methods are looked up by name first. If either lookup fails, the
        // exception is printed, no scroll listener is added and the grid runs without this patch.
        try {
            //瀑布流头部和底部脱落补丁
            val checkForGapMethod =
                StaggeredGridLayoutManager::class.java.getDeclaredMethod("checkForGaps")
            checkForGapMethod.isAccessible = true
            val markItemDecorInsetsDirtyMethod =
                RecyclerView::class.java.getDeclaredMethod("markItemDecorInsetsDirty")
            markItemDecorInsetsDirtyMethod.isAccessible = true
            rvCommodity.addOnScrollListener(object : RecyclerView.OnScrollListener() {
                override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                    super.onScrolled(recyclerView, dx, dy)
                    // When the layout manager's gap check returns true, the decoration insets are
                    // marked dirty so the offsets are computed again for the moved items.
                    val result = checkForGapMethod.invoke(rvCommodity.layoutManager) as Boolean
                    if (result) {
                        markItemDecorInsetsDirtyMethod.invoke(recyclerView)
                    }
                }
            })
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    private fun initItemOffsets() {
        rvCommodity.addItemDecoration(object : RecyclerView.ItemDecoration() {
            override fun getItemOffsets(
                outRect: Rect,
                view: View,
                parent: RecyclerView,
                state: RecyclerView.State
            ) {
                super.getItemOffsets(outRect, view, parent, state)
                // Only staggered-grid layout params carry a span index; with any other params
                // outRect is left untouched.
                val layoutParams = view.layoutParams as? StaggeredGridLayoutManager.LayoutParams
                layoutParams?.let {
                    // Absolute positions count across the whole concatenated list, so 0 and 1 are
                    // the first two items including any header item, not necessarily the first two
                    // commodities.
                    if (it.absoluteAdapterPosition == 0 || it.absoluteAdapterPosition == 1) {
                        outRect.top = commodityGap
                    }

                    //设置左右间隔
                    if (it.spanIndex % SPAN_COUNT == 0) {
                        //left ViewHolder
                        outRect.left = commodityGap
                        // Example with g = 36: a left item gets 36 on the left and 18 on the
                        // right, and the right item gets 18 on the left and 36 on the right, so
                        // the gutter is 36 like the outer edges. An odd g such as 25 gives a
                        // gutter of 24 because of integer division.
                        outRect.right = commodityGap / 2
                    } else {
                        //right ViewHolder
                        outRect.left = commodityGap / 2
                        outRect.right = commodityGap
                    }
                }
            }
        })
    }

    private fun initSearchBox() {
        // Input is capped at MAX_INPUT_NUMBER, which is 50 characters.
        cetSearch.setMaxLen(maxInputLength)
        //设置点击完成时监听
        cetSearch.onKeyboardSearchListener = {
            requestCommodityByKeyword()
            keyboardHelper?.hideKeyboard(cetSearch.windowToken)
        }
        cetSearch.setHint(
            Resource.getString(R.string.please_input_commodity),
            UiR.color.color_BFBFBF
        )
        cetSearch.setSearchButtonOnClick {
            requestCommodityByKeyword()
        }
        // Focus starts in the search box when the screen opens.
        cetSearch.requestFocus()
    }

    private fun registerEditTextChangeListener() {
        cetSearch.setTextChangeListener(object : CleanableEditText.EditTextChangeListener {
            override fun beforeTextChanged(s: String?) {}

            override fun onTextChanged(s: String?, count: Int) {}

            override fun afterTextChanged(s: String?) {
                // Clearing the error view on every edit means a no-results view goes away as soon
                // as the user types again.
                keyword = s
                hideErrorView()
                // Only an empty string triggers this; null text leaves the current list as it is.
                if (keyword?.length == 0) {
                    //立刻显示空界面
                    showEmptyUI()
                }
            }
        })
    }

    private fun showEmptyUI() {
        // Submitting empty PagingData removes the previous results from the adapter before the
        // list is hidden.
        launch(Dispatchers.Main) {
            //立刻提交空数据
            commodityAdapter.submitData(PagingData.empty())
            rvCommodity.gone()
        }
    }

    //监听键盘事件
    private var keyboardHelper: SoftKeyBoardHelper? = null
    private fun registerKeyboardListener() {
        // Assigned during initView, before any search action can fire, so the search listener's
        // keyboard-hiding call finds it already set.
        keyboardHelper = SoftKeyBoardHelper(this)
        keyboardHelper?.setListener(this)
    }

    override fun keyBoardShow(height: Int) {
        //键盘弹出的回调
    }

    override fun keyBoardHide(height: Int) {
        //键盘关闭的回调
    }

    private fun requestCommodityByKeyword() {
        launch(Dispatchers.Main) {
            //隐藏无结果
            hideErrorView()
            // The comparison is true for both null and empty keywords, so neither sends a request;
            // a non-empty keyword goes on to a new paged search.
            if (keyword?.isEmpty() != false) {
                rvCommodity.gone()
            } else {
                requestCommodityList(keyword)
            }
        }
    }

    //判断点击输入框外隐藏键盘
    override fun dispatchTouchEvent(ev: MotionEvent?): Boolean {
        // Only the initial down event is checked, so a drag that starts inside the field and
        // leaves it does not hide the keyboard.
        if (ev != null && ev.action == MotionEvent.ACTION_DOWN) {
            val curFocus = currentFocus
            if (isShouldHideKeyboard(curFocus, ev)) {
                //隐藏
                curFocus?.clearFocus()
                keyboardHelper?.hideKeyboard(curFocus?.windowToken)
            }
        }
        // The event is always passed on, so the touched view still receives it after the keyboard
        // is hidden.
        return super.dispatchTouchEvent(ev)
    }

    private fun isShouldHideKeyboard(curFocus: View?, ev: MotionEvent?) =
        if (curFocus is EditText) {
            // The bounds come from cetInput's screen position and size, and are compared with the
            // raw screen coordinates of the touch.
            val location = intArrayOf(0, 0)
            cetInput.getLocationOnScreen(location)
            val left = location[0]
            val top = location[1]
            val right = left + cetInput.width
            val bottom = top + cetInput.height
            // The comparisons are strict, so a touch exactly on an edge counts as outside: with
            // left 100 and width 500, rawX 600 hides the keyboard but 599 does not. Any focused
            // EditText is tested against cetInput's bounds only.
            ev != null && !(ev.rawX > left && ev.rawX < right && ev.rawY > top && ev.rawY < bottom)
        } else {
            false
        }

    private fun requestCommodityList(keyword: String?) {
        // Cancelling before launching means at most one search flow is collected into the adapter
        // at a time.
        searchJob?.cancel()
        searchJob = launch(Dispatchers.Main) {
            // Returns the list to the top before the new results arrive.
            rvCommodity.scrollToPosition(0)
            val keywordFlow: Flow<PagingData<CommodityInfo>> =
                viewModel.loadCommodityFlow(searchKeyword = keyword)
            // collect never returns while the flow is active, so the previous search's
            // collecting coroutine is cancelled when a new search starts.
            keywordFlow.collect {
                //显示rv
                rvCommodity.visible()
                commodityAdapter.submitData(it)
            }
        }
    }

    //显式出去一个无结果的界面
    private fun showNoSearchResults() {
        // Called only from the first-page-empty observer in initView.
        showErrorView(
            R.drawable.ic_no_result,
            null,
            Resource.getString(R.string.search_no_results),
            false
        )
    }

    /**
     * Returns a fixed page name, whatever the current search state.
     */
    override fun getTrackPageName(): String {
        return "Page_CommoditySearch"
    }
}
