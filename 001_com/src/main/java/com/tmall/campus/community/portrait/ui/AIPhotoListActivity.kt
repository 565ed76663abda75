/*
 * Shows the user's AI photo tasks in a pull-to-refresh list that loads more pages at the bottom,
 * with AIPhotoListViewModel supplying the data. startWork may ask the user to turn on
 * notifications, then registers LiveData observers, then requests the first page. The aiPhotoTasks
 * observer replaces the list while curPage is 1 or less and appends when it is higher, and
 * loadState drives the load-more footer. Both regenerate results and detail updates posted on
 * LiveEventBus replace the existing row that has the same id. Tapping a row opens the detail
 * screen for a finished task, and the retry view asks the view model to regenerate that task.
 */
package com.tmall.campus.community.portrait.ui

import android.net.Uri
import android.view.Gravity
import android.view.View
import android.widget.Button
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.alibaba.fastjson.JSON
import com.didi.drouter.annotation.Router
import com.didi.drouter.api.DRouter
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import com.tmall.campus.apicenter.enableRetry
import com.tmall.campus.apicenter.getErrorIcon
import com.tmall.campus.apicenter.getErrorMsg
import com.tmall.campus.apicenter.getErrorTip
import com.tmall.campus.baseapi.eventbus.LiveEventBus
import com.tmall.campus.community.R
import com.tmall.campus.community.portrait.AIPhotoManager
import com.tmall.campus.community.portrait.adapter.AIPhotoListAdapter
import com.tmall.campus.community.portrait.bean.AIPhotoDetailResource
import com.tmall.campus.configcenter.ConfigUtils
import com.tmall.campus.logger.Logger
import com.tmall.campus.route.INavigator
import com.tmall.campus.route.JumpPathUtils
import com.chad.library.adapter4.BaseQuickAdapter
import com.chad.library.adapter4.QuickAdapterHelper
import com.chad.library.adapter4.loadState.trailing.TrailingLoadStateAdapter
import com.tmall.campus.ui.base.BaseActivity
import com.tmall.campus.ui.enums.BlockEnum
import com.tmall.campus.ui.setOnThrottleClickListener
import com.tmall.campus.ui.util.Resource
import com.tmall.campus.ui.widget.PostRefreshHeader
import com.tmall.campus.ui.widget.dialog.NormalConfirmDialog
import com.tmall.campus.utils.StatusBarUtil
import com.tmall.campus.utils.TimeUtils
import com.tmall.campus.utils.ToastUtils
import com.tmall.campus.utils.extensions.launch
import com.tmall.campus.utils.kv.KVPreferences
import com.tmall.campus.utils.notification.NotificationUtils
import kotlinx.coroutines.Dispatchers

@Router(path = "/aiPortrait/list")
class AIPhotoListActivity : BaseActivity(),
    BaseQuickAdapter.OnItemClickListener<AIPhotoDetailResource.AIPhotoDetailInfo>,
    TrailingLoadStateAdapter.OnTrailingListener,
    BaseQuickAdapter.OnItemChildClickListener<AIPhotoDetailResource.AIPhotoDetailInfo> {

    /**
     * Lazy lookups by view id, so they can only be read once the layout from getLayoutId is in
     * place.
     */
    private val rv: RecyclerView by lazy {
        findViewById(R.id.rv)
    }
    private val refreshLayout: SmartRefreshLayout by lazy {
        findViewById(R.id.refresh_layout)
    }
    val button: Button by lazy {
        findViewById(R.id.button)
    }
    /**
     * Scoped to this activity, so the list state and curPage survive configuration changes.
     */
    val viewModel: AIPhotoListViewModel by lazy {
        ViewModelProvider(this)[AIPhotoListViewModel::class.java]
    }

    /**
     * Assigned only in initRv, so the loadState observer fails if it fires before initRv has run.
     */
    lateinit var adapterHelper: QuickAdapterHelper
    val aiPhotoListAdapter: AIPhotoListAdapter by lazy {
        AIPhotoListAdapter()
    }

    override fun getLayoutId() = R.layout.activity_ai_photo_list

    override fun initView() {
        StatusBarUtil.setTranslucentStatus(this)
        StatusBarUtil.setStatusBarDarkTheme(this, true)
        initRefreshLayout()
        initRv()
    }

    fun initRv() {
        aiPhotoListAdapter.setOnItemClickListener(this)
        aiPhotoListAdapter.addOnItemChildClickListener(R.id.tv_retry, this)
        // The empty-state layout stays hidden until the first successful response turns
        // isStateViewEnable on, so the empty view cannot appear before any data has loaded.
        aiPhotoListAdapter.setStateViewLayout(this, R.layout.view_tasks_empty)
        // The AI list trailing adapter has this activity as its load-more listener.
        adapterHelper = QuickAdapterHelper.Builder(aiPhotoListAdapter)
            .setTrailingLoadStateAdapter(AIListTrailingLoadStateAdapter().also { it.setOnLoadMoreListener(this) })
            .build()
        // The RecyclerView gets the helper's combined adapter, not aiPhotoListAdapter, so that the
        // trailing footer row is included.
        rv.adapter = adapterHelper.adapter
        rv.layoutManager = LinearLayoutManager(this)
    }

    override fun startWork() {
        // Observers are registered before the first page is requested, so the first response
        // reaches addObserver's handlers.
        checkPushPermission()
        addObserver()
        launch(Dispatchers.Main) {
            showLoading()
            viewModel.loadFirstTasksPage()
        }
    }

    fun checkPushPermission() {
        //间隔时间
        val interval = ConfigUtils.readLongConfig(AI_TASK_PUSH_TIP_INTERVAL, 0L)
        // The dialog appears only when notifications are off and TimeUtils reports that the
        // configured interval has passed since the stored dismiss time, which is 0 if the user has
        // never dismissed it.
        if (!NotificationUtils.isNotificationEnable() &&
            TimeUtils.isThanInterval(
                System.currentTimeMillis(),
                KVPreferences.get(KEY_CLOSE_AI_TASK_OPEN_NOTICE_TIME, 0L),
                interval
            )
        ) {
            val title = Resource.getString(R.string.want_to_send_notice)
            val content = Resource.getString(R.string.notice_you_at_first_time)
            val dialog = NormalConfirmDialog.newInstance(title, content)
            dialog.setContentGravity(Gravity.CENTER)
            // The settings page opens only on confirm; the time is stored on either button so
            // the next prompt waits for the configured interval.
            dialog.setOnDismissListener {
                // If the notification settings page cannot be opened, the general settings page
                // opens instead.
                if (it) try {
                    JumpPathUtils.openNotifySettings(this)
                } catch (e: Exception) {
                    JumpPathUtils.openSettings(this)
                }
                KVPreferences.put(
                    KEY_CLOSE_AI_TASK_OPEN_NOTICE_TIME,
                    System.currentTimeMillis()
                )
            }
            dialog.show(supportFragmentManager, null)
        }
    }

    fun addObserver() {
        viewModel.aiPhotoTasks.observe(this) { response ->
            if (refreshLayout.isRefreshing()) {
                refreshLayout.finishRefresh()
            }
            if (response.isSuccessful) {
                hideLoading()
                // Null entries are dropped, and a missing task list becomes an empty page rather
                // than an error.
                val data = response.data?.myTasks?.filterNotNull() ?: arrayListOf()
                aiPhotoListAdapter.isStateViewEnable = true
                // With curPage at 0 or 1 the list is replaced, so a refresh discards earlier
                // pages. A response for page 2 is appended after the items already shown.
                if (viewModel.curPage <= 1) {
                    aiPhotoListAdapter.submitList(data)
                } else {
                    aiPhotoListAdapter.addAll(data)
                }
                val advertisingTitle = response.data?.advertising?.title
                // The marketing button needs both a non-blank title and at least one task in the
                // adapter. This check runs after the items are submitted, so it reflects the new
                // page.
                if (advertisingTitle?.isNotBlank() == true && aiPhotoListAdapter.items.isNotEmpty()) {
                    button.visibility = View.VISIBLE
                    button.text = advertisingTitle
                    button.setOnThrottleClickListener {
                        Logger.viewClick(
                            getTrackPageName(),
                            BlockEnum.MARKETING_BUTTON.block
                        )
                        try {
                            // If there is no advertising URL, the click is logged but nothing
                            // opens. Errors from parsing or routing are caught and logged.
                            response.data?.advertising?.url?.let {
                                Logger.i(TAG, "advertisingUrl: $it")
                                DRouter.build(INavigator::class.java).service?.run {
                                    openPage(this@AIPhotoListActivity, Uri.parse(it))
                                }
                            }
                        } catch (e: Exception) {
                            Logger.e(TAG, e.message.toString())
                        }
                    }
                } else {
                    button.visibility = View.GONE
                }
            } else {
                // The error view replaces the list only when a failure happens while curPage is 0.
                // A failure on a later page leaves the rows already shown in place.
                if (viewModel.curPage == 0) {
                    response.code?.let { code ->
                        aiPhotoListAdapter.submitList(null)
                        showErrorView(
                            code.getErrorIcon(),
                            code.getErrorMsg(),
                            code.getErrorTip(),
                            code.enableRetry()
                        )
                    }
                }
            }
        }
        viewModel.loadState.observe(this) {
            // The view model's paging state decides whether the footer shows loading, failure or
            // the end of the list.
            adapterHelper.trailingLoadState = it
        }
        viewModel.regenerateAIPhotoTask.observe(this) { itemResponse ->
            itemResponse.data?.myTask?.let { item ->
                var index = -1
                // Linear search by id. The index stays at -1 when the task is not in the list, and
                // then no row changes.
                for ((position, value) in aiPhotoListAdapter.items.withIndex()) {
                    if (value.id == item.id) {
                        index = position
                        break
                    }
                }
                // The item is replaced in place, so only that row is refreshed and its position
                // stays the same.
                if (index > -1 && index < aiPhotoListAdapter.items.size) {
                    aiPhotoListAdapter[index] = item
                }
            }
        }

        //监听EventBus，更新状态
        LiveEventBus.on(
            AIPhotoDetailResource.AIPhotoDetailInfo::class.java
        ).observe(this) { aiPhotoDetailInfo ->
            var index = -1
            // Same id lookup as for regenerate results, so a status change posted from elsewhere
            // updates the matching row when this list holds it.
            for ((position, value) in aiPhotoListAdapter.items.withIndex()) {
                if (value.id == aiPhotoDetailInfo.id) {
                    index = position
                    break
                }
            }
            if (index > -1 && index < aiPhotoListAdapter.items.size) {
                aiPhotoListAdapter[index] = aiPhotoDetailInfo
            }
        }
    }

    /**
     * The layout's own load-more is turned off because paging is handled by the trailing adapter.
     * The refresh listener only reloads the first page.
     */
    private fun initRefreshLayout() {
        val header = PostRefreshHeader(this)
        refreshLayout.setRefreshHeader(header)
        refreshLayout.setEnableLoadMore(false)
        refreshLayout.setOnRefreshListener {
            launch {
                viewModel.loadFirstTasksPage()
            }
        }
    }

    override fun getTrackPageName() = "page_AI_photo_records"

    /**
     * Handles a tap on a whole row. Tasks that are running or queued show a wait message,
     * successful ones open the detail screen, and tasks with any other status are ignored.
     */
    override fun onClick(
        adapter: BaseQuickAdapter<AIPhotoDetailResource.AIPhotoDetailInfo, *>,
        view: View,
        position: Int
    ) {
        adapter.items.getOrNull(position)?.let { item ->
            when (item.status) {
                "EXECUTING", "WAITING_EXECUTE" -> {
                    ToastUtils.showToast(getString(R.string.wait_for_ai_generation))
                }

                "SUCCESS" -> {
                    // The detail screen receives the id as a string and the full item serialized
                    // as JSON with fastjson.
                    AIRealDetailActivity.start(this, item.id.toString(), JSON.toJSONString(item))
                }
            }
        }
    }

    /**
     * The load-more footer and its failure retry both request the next page. The view model tracks
     * which page that is.
     */
    override fun onLoad() {
        launch(Dispatchers.Main) {
            viewModel.loadNextTasksPage()
        }
    }

    override fun onFailRetry() {
        launch(Dispatchers.Main) {
            viewModel.loadNextTasksPage()
        }
    }

    override fun isAllowLoading() = super.isAllowLoading()

    /**
     * Child-view tap handler registered only for tv_retry.
     */
    override fun onItemClick(
        adapter: BaseQuickAdapter<AIPhotoDetailResource.AIPhotoDetailInfo, *>,
        view: View,
        position: Int
    ) {
        when (view.id) {
            R.id.tv_retry -> {
                launch {
                    val item = adapter.items.getOrNull(position) ?: return@launch
                    // The adapter item's id is a string but regenerateAiPhoto takes an Int. A
                    // missing or non-numeric id quietly skips the retry.
                    val id = item.id?.toIntOrNull() ?: return@launch
                    viewModel.regenerateAiPhoto(id)
                    // The task id is recorded in AIPhotoManager only after regenerateAiPhoto has
                    // been called.
                    AIPhotoManager.currentAITaskId = item.id
                }
            }
        }
    }

    companion object {
        /**
         * Preference key that stores when the notification prompt was last dismissed.
         */
        const val KEY_CLOSE_AI_TASK_OPEN_NOTICE_TIME = "close_ai_task_open_notice_time"
        /**
         * Config key for the minimum gap between notification prompts.
         */
        const val AI_TASK_PUSH_TIP_INTERVAL = "ai_task_push_tip_interval"
        const val TAG = "AIPhotoList"
    }
}
