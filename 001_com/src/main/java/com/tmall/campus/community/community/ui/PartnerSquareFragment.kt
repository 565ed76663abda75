/*
 * Shows a location-tabbed square of post lists, with a card that reports background post
 * publishing and a one-time prompt to pick a campus. Startup runs in this order: initData reads
 * the arguments, initView wires the views and observers, and startWork calls refresh. refresh asks
 * the parent-scoped view model for a background image and the fragment-scoped view model for the
 * page. Either model's page response can replace locationList, and each replacement rebuilds the
 * tabs and pager adapter. Publish events from LiveEventBus drive the progress card and may open an
 * improve-info dialog after the first successful post.
 */
package com.tmall.campus.community.community.ui

import android.content.Context
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.PopupWindow
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.lifecycle.ViewModelProvider
import androidx.viewpager2.widget.ViewPager2
import com.didi.drouter.api.DRouter
import com.tmall.campus.apicenter.getErrorIcon
import com.tmall.campus.apicenter.getErrorMsg
import com.tmall.campus.apicenter.getErrorTip
import com.tmall.campus.baseapi.eventbus.LiveEventBus
import com.tmall.campus.baseschool.CampusChangeEvent
import com.tmall.campus.baseschool.SchoolUtils
import com.tmall.campus.community.CommunityUtils
import com.tmall.campus.community.PostTabType
import com.tmall.campus.community.PostUtils
import com.tmall.campus.community.R
import com.tmall.campus.community.community.adapter.CommunityTaskHelper
import com.tmall.campus.community.community.adapter.LBSPostFragmentAdapter
import com.tmall.campus.community.community.getLocationList
import com.tmall.campus.community.community.widget.CommunityTabLayout
import com.tmall.campus.community.community.widget.ImproveInfoBottomDialog
import com.tmall.campus.community.community.widget.PublishProgressBar
import com.tmall.campus.community.post.bean.PublishProcess
import com.tmall.campus.community.post.bean.PublishResultEvent
import com.tmall.campus.community.publish.AsyncPublishHelper
import com.tmall.campus.community.showCommunityLoading
import com.tmall.campus.imageloader.load
import com.tmall.campus.ui.base.BaseFragment
import com.tmall.campus.ui.bean.FindPartnerResourceCode
import com.tmall.campus.ui.gone
import com.tmall.campus.ui.setOnThrottleClickListener
import com.tmall.campus.ui.util.Resource
import com.tmall.campus.ui.visible
import com.tmall.campus.ui.widget.StateView
import com.tmall.campus.ui.widget.dialog.NormalConfirmDialog
import com.tmall.campus.user.UserCenter
import com.tmall.campus.utils.ToastUtils
import com.tmall.campus.utils.extensions.getCurrentFragment
import com.tmall.campus.utils.extensions.isAlive
import com.tmall.campus.utils.extensions.launch
import com.tmall.campus.utils.kv.KVPreferences
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay

class PartnerSquareFragment : BaseFragment(), StateView.Refresher {

    private var tabName: String? = null

    private var tabKey: String? = null

    /**
     * Together with browseTime, this describes a browse-duration task that is started once in
     * onResume.
     */
    private var browseTaskId: String? = null

    /**
     * When any arguments bundle exists, Bundle.getInt returns 0 for a missing key, so this value
     * is non-null whenever arguments are set.
     */
    private var browseTime: Int? = null

    /**
     * Stops onResume from starting the browse task a second time on later resumes of the same
     * instance.
     */
    private var isTaskStarted = false

    /**
     * This is the current list of location tabs. It lives on the fragment, not the view, and
     * updateUI compares new data against it to skip needless rebuilds.
     */
    private val locationList = mutableListOf<FindPartnerResourceCode.LocationInfo>()

    //社区发布主tab：找搭子，分发布中、发布成功、发布失败 三种状态
    private lateinit var publishProgressBar: PublishProgressBar

    private lateinit var ivBg: ImageView

    private val viewModel by lazy {
        // This model is scoped to the parent fragment, so its data (page info, background URL,
        // post cache) is shared with the parent and its other children.
        ViewModelProvider(requireParentFragment())[CommunityViewModel::class.java]
    }

    private val childViewModel by lazy {
        // This is the same view model class scoped to this fragment. refresh drives it, and its
        // page response decides whether loading ends and whether an error view appears.
        ViewModelProvider(this)[CommunityViewModel::class.java]
    }

    private lateinit var vpLbsPost: ViewPager2

    private lateinit var tabLocation: CommunityTabLayout

    //地点tab对应的页面适配器
    private var fragmentAdapter: LBSPostFragmentAdapter? = null

    //handler，用于发布进度条展示发布结果
    private val handler by lazy {
        Handler(Looper.getMainLooper())
    }

    /**
     * Holds the pending 5-second guide job so onResume does not stack a second one and onPause can
     * cancel it.
     */
    private var campusGuideShowJob: Job? = null

    private var guideCampusPopupWindow: PopupWindow? = null

    /**
     * inflater and mRootView are set in initView, so showGuideCampusPopup must only run after the
     * view exists.
     */
    private lateinit var inflater: LayoutInflater

    private var mRootView: ViewGroup? = null

    override fun getFragmentLayoutId(): Int = R.layout.fragment_partner_square

    override fun initData() {
        arguments?.let { bundle ->
            tabName = bundle.getString(KEY_TAB_NAME)
            tabKey = bundle.getString(KEY_TAB_KEY)
            browseTaskId = bundle.getString("browseTaskId")
            browseTime = bundle.getInt("browseTime")
        }
    }

    /**
     * The three register calls all observe shared buses or models, so they run after every view
     * field is assigned.
     */
    override fun initView(contentView: View) {
        inflater = LayoutInflater.from(contentView.context)
        mRootView = contentView as? ViewGroup
        tabLocation = contentView.findViewById(R.id.tab_location)
        vpLbsPost = contentView.findViewById(R.id.vp_lbs_post)
        ivBg = contentView.findViewById(R.id.iv_bg)
        publishProgressBar = contentView.findViewById(R.id.publish_progress_bar)
        initPublishProgressBar()
        setUpTabLayout()
        registerPublishResultListener()
        registerDataChange()
        registerCampusChange()
    }

    private fun setUpTabLayout() {
        // On the first view creation the list is still empty, so tabs appear only once a page
        // response fills locationList.
        if (locationList.isEmpty()) {
            return
        }
        tabLocation.setTabContentList(locationList)
        tabLocation.setAppPage("Page_zdz_homepage")
        // Tapping the selected tab again is forwarded to the page now shown, if that page is an
        // LBSPostFragment.
        tabLocation.onTabReselected = {
            vpLbsPost.getCurrentFragment(childFragmentManager)?.let {
                (it as? LBSPostFragment)?.onTabReselected()
            }
        }
        // Each call builds a new adapter from the current list, replacing any earlier one.
        fragmentAdapter = LBSPostFragmentAdapter(childFragmentManager, lifecycle).apply {
            setTabList(locationList)
        }
        vpLbsPost.adapter = fragmentAdapter
        // Swiping is disabled, so pages change only through the tab layout.
        vpLbsPost.isUserInputEnabled = false
        tabLocation.setUpWithViewPager2(vpLbsPost)

        // 默认选中第一个找搭子tab
        val findIndex = locationList.map {
            it.tabType
        }.indexOfFirst { tabType ->
            tabType == PostTabType.FIND_TAB.type
        }
        if (findIndex != -1) {
            vpLbsPost.setCurrentItem(findIndex, false)
        }
    }

    // 设置发布进度条的取消、重试、发布成功回调
    private fun initPublishProgressBar() {
        publishProgressBar.apply {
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

    //帖子发布中，用户选择不发布，则需要弹二次确认弹窗，确认后隐藏发布进度条
    private fun cancelPublish() {
        if (!isAlive()) {
            return
        }
        NormalConfirmDialog.newInstance(
            null,
            Resource.getString(R.string.cancel_publish_post),
            Resource.getString(com.tmall.campus.ui.R.string.dialog_confirm),
            null
        ).apply {
            setContentGravity(Gravity.CENTER)
            setContentColor(com.tmall.campus.ui.R.color.color_191919)
            // The bar is hidden only when the dialog reports true on dismiss. Otherwise publishing
            // goes on and the bar stays.
            setOnDismissListener {
                if (it) {
                    publishProgressBar.gone()
                }
            }
        }.show(childFragmentManager, null)
    }

    //发布失败时，用户选择重新尝试发布
    private fun retryPublish() {
        AsyncPublishHelper.retryPublish()
    }

    //发布成功后，不展示发布进度卡片
    private fun afterPublishSuccess() {
        publishProgressBar.gone()
    }

    private fun registerPublishResultListener() {
        // The sticky observer also delivers the latest event posted before this view existed, so a
        // publish still in progress shows its state when the view returns. It is bound to the view
        // lifecycle.
        LiveEventBus.on<PublishResultEvent>().observe(viewLifecycleOwner, sticky = true) {
            if (!isAlive()) {
                return@observe
            }
            // The card is made visible for every event, including processes handled by the else
            // branch below.
            publishProgressBar.visible()
            when (it.publishProcess) {
                PublishProcess.PUBLISH_START -> {
                    publishProgressBar.showPublishStartUI()
                }

                PublishProcess.PUBLISH_SUCCESS -> {
                    publishProgressBar.setPublishResult(handler, it)
                    showImproveInfoDialog()
                }

                PublishProcess.PUBLISH_FAILED -> {
                    publishProgressBar.setPublishResult(handler, it)
                }

                else -> {
                    // nothing
                }
            }
        }
    }

    /**
     * 完善信息弹浮层链路
     * 发帖成功, 未完善信息, 未弹过该弹窗, 已发帖成功数为1 时弹出
     * */
    private fun showImproveInfoDialog() {
        if (!isAlive()) {
            return
        }
        //已完善信息，不弹窗
        if (UserCenter.isInfoCompleted()) {
            return
        }
        // 仅首次发帖弹出
        if (PostUtils.hasAlreadyShowInfoDialog()) {
            return
        }
        //判断是否发帖成功，仅发帖成功1个时弹出
        if (PostUtils.getPublishedPostCount() == 1) {
            ImproveInfoBottomDialog.newInstance().let {
                it.show(childFragmentManager, null)
            }
            // This is written only after the dialog is shown, so later successful posts skip it.
            KVPreferences.put("already_show_info_dialog", true)
        }
    }

    private fun registerDataChange() {
        // The shared model's response only refreshes tabs that already exist, because an empty
        // list returns early. On failure it hides loading without showing an error.
        viewModel.innerPageCommunityInfo.observe(this) { response ->
            launch(Dispatchers.Main) {
                if (response == null) {
                    return@launch
                }
                if (response.isSuccessful() && response.data != null) { // success
                    val data = response.data ?: return@launch
                    if (locationList.isEmpty()) {
                        return@launch
                    }
                    updateUI(data)
                } else {
                    hideLoading()
                }
            }
        }
        viewModel.partnerSquareBackground.observe(this) { url ->
            if (url == null) return@observe
            ivBg.load(url, android.R.color.transparent)
        }
        // Loading is hidden first on every emission, including null and failure, so the spinner
        // never outlives the request started by refresh.
        childViewModel.innerPageCommunityInfo.observe(this) { response ->
            launch(Dispatchers.Main) {
                hideLoading()
                if (response == null) {
                    return@launch
                }
                if (response.isSuccessful() && response.data != null) { // success
                    val data = response.data ?: return@launch
                    updateUI(data)
                } else {
                    //如果当前已存在数据，请求失败时，不更新列表、不展示高空页
                    if (locationList.isEmpty() || !viewModel.hasPostCache(PostTabType.FIND_TAB.type)) {
                        val message = response.message
                        message?.let { ToastUtils.showToast(it) }
                        response.code?.let {
                            showErrorView(
                                it.getErrorIcon(),
                                it.getErrorMsg(),
                                it.getErrorTip(), true
                            )
                        }
                    }
                }
            }
        }
    }

    private fun registerCampusChange() {
        // This is bound to the fragment's lifecycle rather than the view's, and every campus
        // switch forces a full refresh.
        LiveEventBus.on<CampusChangeEvent>().observe(this) {
            launch(Dispatchers.Main) {
                refresh(true)
            }
        }
    }

    private fun updateUI(childCommunityPageInfo: FindPartnerResourceCode) {
        // An equal list returns here, so repeated identical responses do not rebuild the adapter
        // and reset the selected page.
        if (childCommunityPageInfo.getLocationList() == locationList) {
            return
        }
        locationList.clear()
        locationList.addAll(childCommunityPageInfo.getLocationList())
        setUpTabLayout()
    }

    private fun showGuideCampusPopup(context: Context) {
        // Inflating against mRootView without attaching lets the layout params resolve, and the
        // popup then supplies the window.
        val rootView = inflater.inflate(R.layout.popup_guide_choose_campus, mRootView, false)
        guideCampusPopupWindow = PopupWindow(context).apply {
            setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
            contentView = rootView
            width = ViewGroup.LayoutParams.MATCH_PARENT
        }
        val clChoose = rootView.findViewById<ConstraintLayout>(R.id.cl_choose)
        val flCancel = rootView.findViewById<FrameLayout>(R.id.fl_cancel)
        clChoose.setOnThrottleClickListener {
            DRouter.build("/school/choose").start(context)
            guideCampusPopupWindow?.dismiss()
        }
        flCancel.setOnThrottleClickListener {
            guideCampusPopupWindow?.dismiss()
        }
        // The popup is anchored to the bottom of the root view and lifted by the dp_60 dimension.
        guideCampusPopupWindow?.showAtLocation(
            mRootView,
            Gravity.BOTTOM,
            0,
            Resource.getDimens(com.tmall.campus.ui.R.dimen.dp_60).toInt()
        )
        // The flag is set as soon as the popup opens, so cancelling it, or leaving the page, still
        // counts as shown.
        KVPreferences.put("already_show_campus_guide", true)
    }

    override fun startWork() {
        launch(Dispatchers.Main) {
            refresh(true)
        }
    }

    override fun onResume() {
        super.onResume()
        //未选校区且未展示过引导时，5S后展示校区选择引导弹窗
        if (SchoolUtils.campusId == null && !CommunityUtils.hasAlreadyShowCampusGuide()) {
            val ongoingJob = campusGuideShowJob
            // A live or finished job blocks rescheduling. Only a missing or cancelled job (onPause
            // cancels it) starts a new one, and that one waits the full 5 seconds again. For
            // example, a pause at 3 seconds then a resume restarts the delay from zero.
            if (ongoingJob == null || ongoingJob.isCancelled == true) {
                campusGuideShowJob = launch(Dispatchers.Main) {
                    delay(5000)
                    // If the fragment has been detached by the time the delay ends, no popup is
                    // shown.
                    context?.let {
                        showGuideCampusPopup(it)
                    }
                }
            }
        }
        //如浏览卡片时长任务存在，需要开始计时
        val taskId = browseTaskId
        val time = browseTime
        if (taskId != null && time != null && !isTaskStarted) {
            onBrowseTaskStart(taskId, time)
            isTaskStarted = true
            // The helper's task is cleared once this instance has taken it over.
            CommunityTaskHelper.clearTask()
        }
    }

    override fun onPause() {
        super.onPause()
        // This cancels the guide job and closes any open popup so neither outlives the visible
        // page.
        campusGuideShowJob?.cancel()
        guideCampusPopupWindow?.dismiss()
        guideCampusPopupWindow = null
    }

    override suspend fun refresh(force: Boolean) {
        // Both requests report through observers: the background URL through
        // partnerSquareBackground, and the page through childViewModel.innerPageCommunityInfo,
        // which also hides the loading.
        showCommunityLoading()
        //刷新ui背景图
        viewModel.getPartnerSquareBackground()
        childViewModel.refreshChildCommunityPage(PostTabType.FIND_TAB, 1, 10)
    }

    override fun getPageName(): String {
        // A null or blank tabKey yields "page_community_tab_", while "abc" yields
        // "page_community_tab_abc".
        return "page_community_tab_" + (tabKey.takeUnless { it.isNullOrBlank() } ?: "")
    }

    override fun getPageObject(): PartnerSquareFragment {
        return this
    }

    override fun isSupportMultiPageEvent(): Boolean {
        return true
    }

    companion object {

        const val KEY_TAB_NAME = "tabName"

        const val KEY_TAB_KEY = "tabKey"

        fun newInstance(
            tabName: String?,
            tabKey: String?,
            browseTaskId: String? = null,
            browseTime: Int? = null
        ): PartnerSquareFragment {
            // Arguments are always set, even when every value is null. Null values are left out,
            // so their keys are missing from the bundle.
            return PartnerSquareFragment().apply {
                arguments = Bundle().apply {
                    tabName?.let {
                        putString(KEY_TAB_NAME, it)
                    }
                    tabKey?.let {
                        putString(KEY_TAB_KEY, it)
                    }
                    browseTaskId?.let {
                        putString("browseTaskId", it)
                    }
                    browseTime?.let {
                        putInt("browseTime", it)
                    }
                }
            }
        }
    }

}
