/*
 * Shows a list of hot topics with pull-to-refresh and a trailing load-more footer, backed by
 * HotTopicViewModel. startWork registers the LiveData observers first and then loads the first
 * page. Pull-to-refresh and refresh reload the first page, while the footer's onLoad and
 * onFailRetry request the next page. The hotTopicList observer replaces the list on the first
 * page, appends on later pages, and shows an error view only when curPage is 0. Scrolling fades
 * the title in, and tapping a real topic opens its detail page and logs a click.
 */
package com.tmall.campus.community.topic.hot

import android.graphics.Color
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.didi.drouter.annotation.Router
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import com.tmall.campus.apicenter.bean.BaseResponse
import com.tmall.campus.apicenter.enableRetry
import com.tmall.campus.apicenter.getErrorIcon
import com.tmall.campus.apicenter.getErrorMsg
import com.tmall.campus.apicenter.getErrorTip
import com.tmall.campus.community.PostUtils
import com.tmall.campus.community.R
import com.tmall.campus.community.topic.bean.PostHotTopic
import com.tmall.campus.logger.Logger
import com.tmall.campus.ui.setOnThrottleClickListener
import com.chad.library.adapter4.BaseQuickAdapter
import com.chad.library.adapter4.QuickAdapterHelper
import com.chad.library.adapter4.loadState.trailing.TrailingLoadStateAdapter
import com.tmall.campus.ui.base.BaseActivity
import com.tmall.campus.ui.enums.BlockEnum
import com.tmall.campus.ui.util.Resource
import com.tmall.campus.ui.widget.MainRefreshHeader
import com.tmall.campus.utils.StatusBarUtil
import com.tmall.campus.utils.extensions.launch
import kotlinx.coroutines.Dispatchers

@Router(path = "/community/hotTopic")
class HotTopicActivity : BaseActivity(), TrailingLoadStateAdapter.OnTrailingListener,
    BaseQuickAdapter.OnItemClickListener<PostHotTopic.LocalHotTopic> {
    val viewModel: HotTopicViewModel by lazy {
        ViewModelProvider(this).get(HotTopicViewModel::class.java)
    }

    private val rv: RecyclerView by lazy {
        findViewById(R.id.rv)
    }

    private val refreshLayout: SmartRefreshLayout by lazy {
        findViewById(R.id.refresh_layout)
    }

    private val tvTitle: TextView by lazy {
        findViewById(R.id.title)
    }

    private val ivBack: ImageView by lazy {
        findViewById(R.id.iv_back)
    }

    val adapter: HotTopicAdapter by lazy {
        HotTopicAdapter()
    }

    lateinit var adapterHelper: QuickAdapterHelper

    /**
     * Scroll distance in pixels over which the title goes from transparent to fully opaque.
     */
    private val fixedDis: Float = Resource.getDimens(com.tmall.campus.ui.R.dimen.dp_100)

    lateinit var refreshHeader: MainRefreshHeader

    override fun initView() {
        super.initView()
        StatusBarUtil.setTranslucentStatus(this)
        StatusBarUtil.setStatusBarDarkTheme(this,true)
        initRv()
        initHeader()
        ivBack.setOnThrottleClickListener {
            onBackPressed()
        }
    }

    fun initHeader(){
        refreshHeader = MainRefreshHeader(this)
        refreshLayout.setBackgroundColor(Color.parseColor(REFRESH_BG_COLOR))
        refreshHeader.setRefreshPagPath("assets://pag/main_refresh.pag")
        refreshLayout.setRefreshHeader(refreshHeader)
        // The refresh layout's own load-more is turned off because paging is handled by the
        // trailing load-state adapter set up in initRv.
        refreshLayout.setEnableLoadMore(false)
        refreshLayout.setOnRefreshListener {
            launch {
                viewModel.loadFirstHotTopicPage()
            }
        }
    }

    private fun initRv() {
        rv.adapter = adapter
        rv.layoutManager = LinearLayoutManager(this)
        adapter.setOnItemClickListener(this)
        // Wraps the topic adapter so a trailing footer can report loading, failure or end of list
        // and call onLoad or onFailRetry.
        adapterHelper = QuickAdapterHelper.Builder(adapter)
            .setTrailingLoadStateAdapter(this@HotTopicActivity)
            .build()
        // The helper's adapter, which contains the footer, replaces the plain adapter assigned
        // above.
        rv.adapter = adapterHelper.adapter
        rv.addItemDecoration(object : RecyclerView.ItemDecoration() {})
        // Fade the title in over the first fixedDis pixels of scrolling
        rv.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            // Running vertical scroll offset, built up from each dy, with positive values for
            // downward scrolling.
            var total: Int = 0
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                super.onScrolled(recyclerView, dx, dy)
                total += dy
                // For example, if fixedDis were 300 and total were 150, f is 0.5 and the title is
                // half visible. Past fixedDis the alpha is clamped to 1.
                val f = total / fixedDis
                if (f > 1) {
                    tvTitle.alpha = 1f
                } else {
                    tvTitle.alpha = f
                }
            }
        })
    }

    override fun startWork() {
        super.startWork()
        addObserver()
        launch(Dispatchers.Main) {
            showLoading()
            viewModel.loadFirstHotTopicPage()
        }
    }

    private fun addObserver() {
        viewModel.hotTopicList.observe(this, Observer<BaseResponse<List<PostHotTopic.LocalHotTopic>>> {
            // The refresh spinner is stopped on every response, whether it succeeded or failed.
            if (refreshLayout.isRefreshing) {
                refreshLayout.finishRefresh()
            }
            if (it.isSuccessful()) {
                hideLoading()
                // A curPage of 0 or 1 counts as the first page, so the list is replaced with a
                // copy of the data. Later pages are appended. Null data leaves the list unchanged.
                if (viewModel.curPage <= 1) {
                    adapter.submitList(ArrayList(it.data ?: return@Observer))
                } else {
                    adapter.addAll(it.data ?: return@Observer)
                }
            } else if (viewModel.curPage == 0) {
                val code = it.code ?: return@Observer
                adapter.submitList(null)
                showErrorView(
                    iconRes = code.getErrorIcon(),
                    title = code.getErrorMsg(),
                    subtitle = code.getErrorTip(),
                    showRetry = code.enableRetry()
                )
            }
        })
        viewModel.loadState.observe(this, Observer {
            // A null load state throws here.
            adapterHelper.trailingLoadState = it!!
        })
    }

    /**
     * Reloads from the first page on the main dispatcher. The observer then replaces the list
     * because curPage is back at the start.
     */
    override suspend fun refresh(force: Boolean) {
        super.refresh(force)
        launch(Dispatchers.Main) {
            viewModel.loadFirstHotTopicPage()
        }
    }


    /**
     * Called by the trailing adapter when the footer is reached. It requests the following page.
     */
    override fun onLoad() {
        launch(Dispatchers.Main) {
            viewModel.loadNextHotTopicPage()
        }
    }

    /**
     * Called from the footer after a failed page load, and it requests the next page again.
     */
    override fun onFailRetry() {
        launch(Dispatchers.Main) {
            viewModel.loadNextHotTopicPage()
        }
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_hot_discussion
    }

    /**
     * Both supertypes declare isAllowLoading, so the OnTrailingListener version is chosen
     * explicitly.
     */
    override fun isAllowLoading(): Boolean {
        return super<TrailingLoadStateAdapter.OnTrailingListener>.isAllowLoading()
    }

    override fun getTrackPageName(): String {
        return "partner_hotdiscussion"
    }

    override fun onClick(
        adapter: BaseQuickAdapter<PostHotTopic.LocalHotTopic, *>,
        view: View,
        position: Int
    ) {
        // The position can be outside the current items, for example after the list changes. In
        // that case the tap is ignored.
        val item = adapter.items.getOrNull(position) ?: return
        // The "create topic" and "topic cover" entries are not real topics
        if (item.topicId == "创建话题" ||  item.topicId == "话题封面") return
        // Opens the detail page from the item's topicId and actType, then logs the click under
        // this page's tracking name.
        PostUtils.openTopicDetailPage(item.topicId, item.actType, this)
        Logger.viewClick(
            "partner_hotdiscussion",
            BlockEnum.PARTNER_ITEM_HOTDISCUSSION.block
        )
    }

    companion object {
        const val REFRESH_BG_COLOR = "#FFECE5"
    }
}
