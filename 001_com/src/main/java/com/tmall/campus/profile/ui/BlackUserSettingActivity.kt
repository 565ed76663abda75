/*
 * Shows a paged list of blocked users with pull-to-refresh, load-more and per-row unblocking.
 * Every load asks the view model for the page held in pageInfo, and results come back through the
 * blackUserInfo observer. That observer stops the refresh UI, then either replaces or appends
 * rows, sets the trailing footer state from the page size and advances the page. Errors show a
 * toast, then either log a cache hit or show an error view, and mark load-more as failed.
 * Unblocking stores the row index and sends the request, and the blackUserStatus observer then
 * drops that row.
 */
package com.tmall.campus.profile.ui

import android.content.Context
import android.content.Intent
import android.util.Log
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.lifecycle.ViewModelProvider
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import com.tmall.campus.apicenter.getErrorIcon
import com.tmall.campus.apicenter.getErrorMsg
import com.tmall.campus.apicenter.getErrorTip
import com.tmall.campus.apicenter.enableRetry
import com.tmall.campus.logger.Logger
import com.tmall.campus.profile.R
import com.tmall.campus.profile.bean.PageInfo
import com.chad.library.adapter4.QuickAdapterHelper
import com.chad.library.adapter4.loadState.LoadState
import com.chad.library.adapter4.loadState.trailing.TrailingLoadStateAdapter
import com.tmall.campus.ui.base.BaseScreenshotActivity
import com.tmall.campus.ui.widget.MainRefreshHeader
import com.tmall.campus.user.biz.BlackUserResourceData
import com.tmall.campus.utils.ToastUtils
import com.tmall.campus.utils.extensions.launch
import kotlinx.coroutines.Dispatchers

class BlackUserSettingActivity: BaseScreenshotActivity() {
    lateinit var blackUserAdapter: BlackUserAdapter
    lateinit var helper: QuickAdapterHelper
    val rvBlackUser: RecyclerView by lazy { findViewById(R.id.rv_black_user) }
    val smartRefresh: SmartRefreshLayout by lazy {findViewById(R.id.refresh)}
    val blackUserViewModel by lazy {
        ViewModelProvider(this).get(BlackUserViewModel::class.java)

    }
    val pageInfo = PageInfo()

    companion object {
        fun start(context: Context) {
            val intent = Intent(context, BlackUserSettingActivity::class.java)
            context.startActivity(intent)
        }
        const val TAG = "BlackUserSettingActivity"
        const val PAGE_SIZE = 10
    }

    /**
     * Row index waiting for removal, or -1 when none; the remove listener sets it before sending
     * the request and the status observer clears it.
     */
    var removeIndex = -1
    override fun getLayoutId(): Int {
        return R.layout.activity_black_user_settings
    }

    override fun initView() {
        initRefreshLayout()
        initRecyclerView()
        registerDataListener()
    }

    override fun startWork() {
        launch(Dispatchers.Main) {
            // Shows the loading state here; stopRefresh hides it when the observer receives a
            // response.
            showLoading()
            refresh(true)
        }
    }

    override fun getTrackPageName(): String {
        return "Page_unblock"
    }

    override suspend fun refresh(force: Boolean) {
        // The force flag is unused; the page comes from pageInfo, which only nextPage and reset
        // change.
        blackUserViewModel.getBlackUserInfo(pageInfo.page, PAGE_SIZE)
    }

    fun registerDataListener() {
        blackUserViewModel.blackUserInfo.observe(this) {
            launch(Dispatchers.Main) {
                Log.d(TAG, "registerDataListener: response: $it")
                stopRefresh()
                // A null response still ends the refresh and loading UI but leaves the list and
                // page untouched.
                if (it == null) {
                    return@launch
                }
                if (it.isSuccessful) {
                    it.data?.let { data ->
                        updateView(data)
                    }
                } else {
                    it.message?.let { msg ->
                        ToastUtils.showToast(msg)
                    }
                    // With cached data the error view is skipped so the shown list stays, and only
                    // a cache-hit event is logged.
                    if (blackUserViewModel.hasCache()) {
                        Logger.hitCache(
                            getTrackPageName(),
                            "mtop.tmall.campus.member.user.relation.blacklist.get",
                            "${it.code?.name ?: ""}${it.message}"
                        )
                    } else {
                        it.code?.let { code ->
                            showErrorView(
                                code.getErrorIcon(),
                                code.getErrorMsg(),
                                code.getErrorTip(),
                                code.enableRetry()
                            )
                        }
                    }
                    // Marks the footer as failed so it offers a retry through onFailRetry.
                    helper.trailingLoadState = LoadState.Error(RuntimeException())
                }
            }
        }

        blackUserViewModel.blackUserStatus.observe(this) {
            // Any status emission removes the pending row, whatever the status value is.
            if (removeIndex != -1) {
                blackUserAdapter.removeAt(removeIndex)
                removeIndex = -1
            }
        }
    }

    fun updateView(data: BlackUserResourceData) {
       try {
            data.users?.let {
                // On the first page the whole list is replaced, even by an empty one, so a
                // pull-to-refresh drops stale rows; on later pages an empty result adds nothing.
                if (pageInfo.isFirstPage()) {
                    blackUserAdapter.submitList(it)
                } else if (it.isNotEmpty()) {
                    blackUserAdapter.addAll(it)
                }
                // A short page means the end was reached: 7 users with PAGE_SIZE 10 ends
                // load-more, while exactly 10 keeps it enabled for one more request.
                if (it.size < PAGE_SIZE) {
                    helper.trailingLoadState = LoadState.NotLoading(true)
                } else {
                    helper.trailingLoadState = LoadState.NotLoading(false)
                }
                // The page advances only when users is non-null, so a response without users
                // repeats the same page next time.
                pageInfo.nextPage()
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    private fun initRecyclerView() {
        blackUserAdapter = BlackUserAdapter()
        blackUserAdapter.isStateViewEnable = true
        blackUserAdapter.setStateViewLayout(this@BlackUserSettingActivity, R.layout.view_data_empty)
        blackUserAdapter.setRemoveListener {id, index ->
            removeIndex = index
            launch(Dispatchers.Main) {
                blackUserViewModel.removeBlackUser(id, "UNBLOCK")
            }
        }
        try {
            val ctx = rvBlackUser.context
            rvBlackUser.layoutManager = LinearLayoutManager(ctx)
            rvBlackUser.adapter = blackUserAdapter
            // Wraps the adapter so a load-more footer follows the rows; the next assignment swaps
            // the RecyclerView over to this wrapped adapter.
            helper = QuickAdapterHelper.Builder(blackUserAdapter)
                .setTrailingLoadStateAdapter(object : TrailingLoadStateAdapter.OnTrailingListener {
                    override fun onLoad() {
                        launch(Dispatchers.Main) {
                            refresh(true)
                        }
                    }

                    // A failure did not advance pageInfo, so retry fetches the same page again.
                    override fun onFailRetry() {
                        launch(Dispatchers.Main) {
                            refresh(true)
                        }
                    }
                }).build()
            rvBlackUser.adapter = helper.adapter
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    private fun initRefreshLayout() {
        val header = MainRefreshHeader(this)
        header.setRefreshPagPath("assets://pag/profile_refresh.pag")
        smartRefresh.setRefreshHeader(header)
        smartRefresh.setOnRefreshListener {
            launch(Dispatchers.Main) {
                // Resetting first makes the reload request the first page, which the observer then
                // treats as a full replacement.
                pageInfo.reset()
                refresh(true)
            }
        }
    }

    fun stopRefresh() {
        hideLoading()
        // finishRefresh runs only while the pull gesture is active; the loading view is hidden in
        // every case.
        if (smartRefresh.isRefreshing) {
            smartRefresh.finishRefresh()
        }
    }
}
