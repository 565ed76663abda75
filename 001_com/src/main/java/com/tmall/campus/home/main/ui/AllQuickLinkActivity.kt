/*
 * Shows every quick link in a five-column grid and opens a tapped link in a web view. Loading
 * starts in startWork and again in refresh. Each shows a loading state and asks MainViewModel to
 * load. The observer registered in initView hides the loading state. On success it maps the
 * response through QuickLinkDetailMapper and hands the flat list to the adapter. On failure it
 * shows an error view built from the response code.
 */
package com.tmall.campus.home.main.ui

import android.content.Context
import android.content.Intent
import android.graphics.Rect
import android.view.View
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.didi.drouter.annotation.Router
import com.tmall.campus.apicenter.bean.BaseResponse
import com.tmall.campus.apicenter.enableRetry
import com.tmall.campus.apicenter.getErrorIcon
import com.tmall.campus.apicenter.getErrorMsg
import com.tmall.campus.apicenter.getErrorTip
import com.tmall.campus.home.MainViewModel
import com.tmall.campus.home.R
import com.tmall.campus.home.main.adapter.QuickLinkAdapter
import com.tmall.campus.home.main.bean.QuickLinkDetail
import com.tmall.campus.home.main.mapper.QuickLinkDetailMapper
import com.tmall.campus.route.openWebViewUrl
import com.tmall.campus.ui.base.BaseScreenshotActivity
import com.tmall.campus.ui.util.Resource
import com.tmall.campus.utils.extensions.launch
import kotlinx.coroutines.Dispatchers

/**
 * desc   :  快捷入口列表
 */

@Router(path = "/main/allQuickLink")
class AllQuickLinkActivity : BaseScreenshotActivity() {
    /**
     * Assigned in initView. Reading it before then throws UninitializedPropertyAccessException.
     */
    lateinit var adapter: QuickLinkAdapter

    /**
     * Bottom offset in pixels that the item decoration puts under the last grid item.
     */
    private val margin12 = Resource.getDimens(com.tmall.campus.ui.R.dimen.dp_12).toInt()

    private val rvQuickLink: RecyclerView by lazy { findViewById(R.id.rv_quick_link) }
    private val mainViewModel: MainViewModel by lazy { ViewModelProvider(this).get(MainViewModel::class.java) }
    private val quickLinkDetailMapper by lazy { QuickLinkDetailMapper() }

    override fun getLayoutId(): Int {
        return R.layout.activity_all_quicklink
    }

    override fun initView() {
        super.initView()
        adapter = QuickLinkAdapter().apply {
            setOnItemClickListener {
                // Whatever value the adapter passes to the listener goes to openWebViewUrl, with
                // this activity as the context.
                openWebViewUrl(this@AllQuickLinkActivity, it)
            }
        }
        rvQuickLink.layoutManager = GridLayoutManager(this, SPAN_COUNT)
        rvQuickLink.adapter = adapter
        mainViewModel.quickLinkDetail.observe(this, { response: BaseResponse<QuickLinkDetail>? ->
            hideLoading()
            when {
                // A null emission only hides the loading state; the current content stays as it
                // is.
                response == null -> {
                }
                response.isSuccessful && response.data != null -> {
                    response.data?.run {
                        updateRecyclerView(quickLinkDetailMapper.transform(this))
                    }
                }
                else -> {
                    // If the failed response has no code, no error view is shown, and the screen
                    // stays empty once loading is hidden.
                    response.code?.run {
                        showErrorView(getErrorIcon(), getErrorMsg(), getErrorTip(), enableRetry())
                    }
                }
            }
        })
    }

    private fun updateRecyclerView(quickLinkList: List<QuickLinkDetail.QuickLinkDetailInfo>) {
        // The decoration is added only on the first update, so repeated refreshes keep a single
        // bottom offset on the last item.
        if (rvQuickLink.itemDecorationCount == 0) rvQuickLink.addItemDecoration(object : RecyclerView.ItemDecoration() {
            override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
                super.getItemOffsets(outRect, view, parent, state)
                val position = parent.getChildAdapterPosition(view)
                val itemCount = parent.adapter?.itemCount ?: 0
                // Stops the last-item check when the adapter is missing or has no items.
                if (itemCount < 1) return
                // Only the final item gets the bottom offset. For example, with 12 items, position
                // 11 gets margin12 below it.
                if (position == itemCount - 1) {
                    outRect.bottom = margin12
                }
            }
        })
        adapter.setData(quickLinkList)
    }

    override fun startWork() {
        super.startWork()
        // Runs on the main dispatcher because showLoading updates views.
        launch(Dispatchers.Main) {
            showLoading()
            mainViewModel.loadQuickLinkDetail()
        }
    }

    override suspend fun refresh(force: Boolean) {
        // Clears any earlier error view before reloading. The observer from initView then delivers
        // the new result.
        hideErrorView()
        showLoading()
        mainViewModel.loadQuickLinkDetail()
    }

    override fun getTrackPageName(): String {
        return "Page_AllQuickLink"
    }

    companion object {
        /**
         * Each row, header or item, takes one cell, because no span size lookup is set on this
         * layout manager.
         */
        const val SPAN_COUNT = 5

        fun start(context: Context) {
            context.startActivity(
                Intent(context, AllQuickLinkActivity::class.java)
            )
        }
    }
}
