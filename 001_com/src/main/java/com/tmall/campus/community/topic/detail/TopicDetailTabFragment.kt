/*
 * Shows the detail page for one topic: a header with title, description, view count and optional
 * jump link, plus a tab strip over a ViewPager2 of child post lists. Arguments from newInstance
 * are read in initData, views are bound in initView, and startWork shows loading, loads any cached
 * detail and then requests fresh data through TopicDetailViewModel. The observed topicDetailInfo
 * result fills the header and tabs or shows a toast or error view. Publish events from
 * LiveEventBus that carry this topic drive the PublishProgressBar, whose cancel, retry and success
 * callbacks are wired in initPublishProgressBar.
 */
package com.tmall.campus.community.topic.detail

import android.net.Uri
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.Gravity
import android.view.View
import android.widget.TextView
import androidx.lifecycle.ViewModelProvider
import androidx.viewpager2.widget.ViewPager2
import com.didi.drouter.api.DRouter
import com.tmall.campus.apicenter.getErrorIcon
import com.tmall.campus.apicenter.getErrorMsg
import com.tmall.campus.apicenter.getErrorTip
import com.tmall.campus.baseapi.eventbus.LiveEventBus
import com.tmall.campus.baseschool.SchoolUtils
import com.tmall.campus.community.CommunityUtils
import com.tmall.campus.community.PostUtils
import com.tmall.campus.community.R
import com.tmall.campus.community.community.adapter.CommunityTaskHelper
import com.tmall.campus.community.community.getLocationList
import com.tmall.campus.community.community.widget.CommunityTabLayout
import com.tmall.campus.community.community.widget.ImproveInfoBottomDialog
import com.tmall.campus.community.community.widget.PublishProgressBar
import com.tmall.campus.community.post.bean.PublishProcess
import com.tmall.campus.community.post.bean.PublishResultEvent
import com.tmall.campus.community.post.bean.TopicResourceCode
import com.tmall.campus.community.post.config.ConfigInfo
import com.tmall.campus.community.post.config.PublishConfig
import com.tmall.campus.community.publish.AsyncPublishHelper
import com.tmall.campus.community.showCommunityLoading
import com.tmall.campus.community.topic.adapter.TopicDetailFragmentAdapter
import com.tmall.campus.community.topic.bean.HotTopic
import com.tmall.campus.logger.Logger
import com.tmall.campus.route.INavigator
import com.tmall.campus.ui.base.BaseFragment
import com.tmall.campus.ui.enums.BlockEnum
import com.tmall.campus.ui.gone
import com.tmall.campus.ui.util.Resource
import com.tmall.campus.ui.visible
import com.tmall.campus.ui.widget.dialog.NormalConfirmDialog
import com.tmall.campus.user.UserCenter
import com.tmall.campus.utils.ToastUtils
import com.tmall.campus.utils.extensions.getCurrentFragment
import com.tmall.campus.utils.extensions.launch
import com.tmall.campus.utils.kv.KVPreferences
import kotlinx.coroutines.Dispatchers

/**
 * 话题详情 tab Fragment
 */
class TopicDetailTabFragment : BaseFragment() {

    /**
     * Main-thread handler passed to the progress bar when a publish result arrives.
     */
    private val handler by lazy { Handler(Looper.getMainLooper()) }
    private val navigator by lazy {
        DRouter.build(INavigator::class.java).getService()
    }

    /**
     * For example, tabKey "hot" gives "page_community_tab_hot", while a null or blank key gives
     * "page_community_tab_".
     */
    override fun getPageName(): String {
        return "page_community_tab_${if (tabKey.isNullOrBlank()) "" else tabKey}"
    }

    // 话题ID
    var topicId: String? = null
    private var tabName: String? = null
    private var tabKey: String? = null
    private var browseTaskId: String? = null
    private var browseTime: Int? = null
    /**
     * Set once the browse task has started, so later onResume calls don't start it again for this
     * fragment instance.
     */
    private var isTaskStarted: Boolean = false

    override fun getFragmentLayoutId(): Int {
        return R.layout.fragment_topic_detail_tab
    }

    override fun getPageObject() = this

    private val viewModel by lazy {
        ViewModelProvider(this).get(TopicDetailViewModel::class.java)
    }

    private lateinit var viewPager: ViewPager2
    private var hotTopic: HotTopic? = null
    private lateinit var fragmentAdapter: TopicDetailFragmentAdapter
    private lateinit var llTopic: View
    private lateinit var tvTopicTitle: TextView
    private lateinit var tabLocation: CommunityTabLayout
    private lateinit var publishProgressBar: PublishProgressBar
    private lateinit var llTopicTitle: View
    private lateinit var llTopicGather: View
    private lateinit var tvTopicGather: TextView
    private lateinit var tvTopicContent: TextView

    /**
     * 构造方法，fragment参数通过Bundle注入
     */
    companion object {
        /**
         * Null arguments are left out of the Bundle, so initData reads null for those string keys.
         */
        fun newInstance(
            topicId: String?,
            tabName: String?,
            tabKey: String?,
            browseTaskId: String? = null,
            browseTime: Int? = null
        ): TopicDetailTabFragment {
            return TopicDetailTabFragment()
                .apply {
                    arguments = Bundle().apply {
                        topicId?.let { putString(KEY_TOPIC_ID, it) }
                        tabName?.let { putString(KEY_TAB_NAME, it) }
                        tabKey?.let { putString(KEY_TAB_KEY, it) }
                        browseTaskId?.let { putString("browseTaskId", it) }
                        browseTime?.let { putInt("browseTime", it) }
                    }
                }
        }

        const val KEY_TOPIC_ID = "topicId"
        const val KEY_TAB_NAME = "tabName"
        const val KEY_TAB_KEY = "tabKey"
    }

    /**
     * topicId has to be set here before initView runs, because initViewPager passes it to the
     * adapter.
     */
    override fun initData() {
        arguments?.let {
            topicId = it.getString(KEY_TOPIC_ID)
            tabName = it.getString(KEY_TAB_NAME)
            tabKey = it.getString(KEY_TAB_KEY)
            browseTaskId = it.getString("browseTaskId")
            browseTime = it.getInt("browseTime")
        }
    }

    override fun initView(contentView: View) {
        contentView.apply {
            viewPager = findViewById(R.id.view_pager)
            llTopic = findViewById(R.id.ll_topic)
            tvTopicTitle = findViewById(R.id.tv_topic_title)
            tabLocation = findViewById(R.id.tab_location)
            publishProgressBar = findViewById(R.id.publish_progress_bar)
            llTopicTitle = findViewById(R.id.ll_topic_title)
            llTopicGather = findViewById(R.id.ll_topic_gather)
            tvTopicGather = findViewById(R.id.tv_topic_gather)
            tvTopicContent = findViewById(R.id.tv_topic_content)
        }
        // All lateinit views are assigned above before these helpers use them; the publish
        // listener touches publishProgressBar.
        initViewPager()
        initPublishProgressBar()
        registerPublishResultListener()
        registerPageDataChange()
    }

    override fun startWork() {
        // The cache is loaded first so the header can show before the network result; without a
        // topicId only refresh runs, and it does nothing.
        launch(Dispatchers.Main) {
            showCommunityLoading()
            topicId?.let {
                viewModel.loadFirstTopicDetailCache(it)
            }
            refresh(false)
        }
    }

    /**
     * The force flag is not used; every call requests the same first page, and nothing is
     * requested when topicId is null.
     */
    override suspend fun refresh(force: Boolean) {
        topicId?.let {
            viewModel.getTopicDetailData(
                UserCenter.getUIDSync(),
                it,
                SchoolUtils.campusId,
                null,
                1,
                10,
                this.toString(),
                true,
            )
        }
    }

    override fun onResume() {
        super.onResume()
        // The task runs on the first resume that has both values, then the pending task in
        // CommunityTaskHelper is cleared.
        if (browseTaskId != null && browseTime != null && !isTaskStarted) {
            onBrowseTaskStart(browseTaskId!!, browseTime!!)
            isTaskStarted = true
            CommunityTaskHelper.clearTask()
        }
    }

    // 发布
    fun onPublishClick() {
        Logger.viewClick(
            "page_topic_detail",
            BlockEnum.COMMUNITY_PUBLISH_BUTTON.block
        )
        // topics stays null until a detail load sets hotTopic, so the publish page then opens with
        // no topic preselected.
        val topics = hotTopic?.let { listOf(ConfigInfo.TopicInfo(it.topicId, it.topicName, true)) }
        activity?.let {
            DRouter.build("/publish/post")
                .putExtra(
                    "publish_config", PublishConfig.Builder()
                        .setTopicList(topics)
                        .build()
                ).apply {
                    // When CommunityUtils.inspirationUpdate is on, publishTabIndex "1" is added to
                    // the route.
                    if (CommunityUtils.inspirationUpdate) {
                        this.putExtra("publishTabIndex", "1")
                    }
                }.start(it)
        }
    }

    private fun initViewPager() {
        fragmentAdapter = TopicDetailFragmentAdapter(childFragmentManager, lifecycle, topicId)
        viewPager.apply {
            adapter = fragmentAdapter
            // Swiping is off, so the page changes only through the tab layout bound in updateUI.
            isUserInputEnabled = false
            setCurrentItem(0, false)
        }
    }

    private fun registerPageDataChange() {
        viewModel.topicDetailInfo.observe(this) {
            launch(Dispatchers.Main) {
                hideLoading()
                // Loading is hidden before any early return, so a null emission still clears it.
                val data = it ?: return@launch
                if (data.isSuccessful) {
                    val realData = data.data ?: return@launch
                    updateUI(realData)
                } else {
                    data.message?.let { message -> ToastUtils.showToast(message) }
                    // A full error view appears only when a first-page, non-refresh load fails and
                    // no cache exists for this topic; otherwise the failure shows only as a toast.
                    if (!viewModel.isFirstPage() || viewModel.isRefreshing
                        || viewModel.hasCache(topicId)
                    ) return@launch
                    data.code?.let { code ->
                        showErrorView(code.getErrorIcon(), code.getErrorMsg(), code.getErrorTip(),true)
                    }
                }
            }
        }
    }

    private fun updateUI(data: TopicResourceCode) {
        hotTopic = data.topic
        // The tab strip and the adapter get the same location list, so tab positions match pager
        // pages.
        data.postTabVO?.let {
            tabLocation.setTabContentList(it.getLocationList())
            fragmentAdapter.setData(it.getLocationList())
            tabLocation.setAppPage("page_topic_detail")
            tabLocation.setUpWithViewPager2(viewPager)
            // Reselecting a tab forwards to the current child only if it is a
            // TopicDetailPostFragment.
            tabLocation.onTabReselected = {
                val fragment: TopicDetailPostFragment? =
                    viewPager.getCurrentFragment(childFragmentManager) as? TopicDetailPostFragment
                fragment?.onTabReselected()
            }
        }

        data.topic?.apply {
            if (topicName.isNullOrBlank()) {
                llTopicTitle.gone()
            } else {
                llTopicTitle.visible()
                tvTopicTitle.text = topicName
            }
            if (description.isNullOrBlank()) {
                tvTopicContent.gone()
            } else {
                tvTopicContent.visible()
                tvTopicContent.text = description
            }
            // The count shows only when pv parses as an Int: "1200" is formatted by
            // PostUtils.formatViewCount, while "abc" or blank hides the row.
            val pvInt = pv?.toIntOrNull()
            if (pv.isNullOrBlank() || pvInt == null) {
                llTopicGather.gone()
            } else {
                llTopicGather.visible()
                tvTopicGather.text = PostUtils.formatViewCount(pvInt)
            }
            // 话题跳转链接
            if (backgroundPicJumpUrl.isNullOrBlank()) {
                // With no jump URL the arrow drawable is cleared from the title.
                tvTopicTitle.setCompoundDrawables(null, null, null, null)
            } else {
                tvTopicTitle.setCompoundDrawablesWithIntrinsicBounds(
                    null, null, Resource.getDrawable(R.drawable.ic_right_arrow_black), null
                )
                llTopic.setOnClickListener {
                    // Any exception from parsing the URL or opening the page is swallowed, so a
                    // bad link does nothing when tapped.
                    try {
                        navigator?.openPage(activity, Uri.parse(backgroundPicJumpUrl))
                    } catch (e: Exception) {
                        // nothing to do
                    }
                }
            }
        }
    }

    /**
     * Appending topicId gives each topic's fragment its own observer key, for example the class
     * name followed by "123"; a null topicId appends "null".
     */
    private fun getOwnerKey(): String {
        return TopicDetailTabFragment::class.java.name + topicId
    }

    private fun registerPublishResultListener() {
        LiveEventBus.on(PublishResultEvent::class.java).observe(this, getOwnerKey(), true) {
            it.run {
                // Events without topic tags are ignored, and the progress bar reacts only when one
                // tag's topicId equals this fragment's topicId.
                if (postInfo?.topicTags.isNullOrEmpty()) return@run
                if (postInfo?.topicTags?.map { topic -> topic?.topicId }
                        ?.contains(this@TopicDetailTabFragment.topicId) == true
                ) {
                    publishProgressBar.visible()
                    // Any process state other than start, success or failure leaves the bar
                    // visible without changing it.
                    when (publishProcess) {
                        PublishProcess.PUBLISH_START -> {
                            publishProgressBar.showPublishStartUI()
                        }

                        // A success updates the bar and then may offer the improve-info dialog.
                        PublishProcess.PUBLISH_SUCCESS -> {
                            publishProgressBar.setPublishResult(handler, it)
                            showImproveInfoDialog()
                        }

                        PublishProcess.PUBLISH_FAILED -> {
                            publishProgressBar.setPublishResult(handler, it)
                        }

                        else -> {

                        }
                    }
                }
            }
        }
    }

    private fun initPublishProgressBar() {
        publishProgressBar.apply {
            // The three bar callbacks go to cancelPublish, retryPublish and afterPublishSuccess
            // below.
            onCancelClick = {
                cancelPublish()
            }

            onRetryClick = {
                retryPublish()
            }

            afterSuccessListener = {
                afterPublishSuccess()
            }
        }
    }

    private fun cancelPublish() {
        val dialog = NormalConfirmDialog.newInstance(
            null, Resource.getString(R.string.cancel_publish_post)
        ).apply {
            setContentGravity(Gravity.CENTER)
            setContentColor(com.tmall.campus.ui.R.color.color_191919)
            setOnDismissListener {
                // The bar is hidden only when the dismiss callback passes true.
                if (it) {
                    publishProgressBar.gone()
                }
            }
        }
        dialog.show(childFragmentManager, null)
    }

    private fun retryPublish() {
        // The retry is handed to AsyncPublishHelper; the bar then follows the new events from the
        // listener above.
        AsyncPublishHelper.retryPublish()
    }

    private fun afterPublishSuccess() {
        publishProgressBar.gone()
    }

    /**
     * The dialog shows at most once: it is skipped if the user info is complete or the stored flag
     * is already set, and shown only when exactly one post has been published, after which the
     * flag is saved.
     */
    private fun showImproveInfoDialog() {
        if (UserCenter.isInfoCompleted()) return
        if (PostUtils.hasAlreadyShowInfoDialog()) return
        if (PostUtils.getPublishedPostCount() == 1) {
            ImproveInfoBottomDialog.newInstance().show(childFragmentManager, null)
            KVPreferences.put("already_show_info_dialog", true)
        }
    }
}
