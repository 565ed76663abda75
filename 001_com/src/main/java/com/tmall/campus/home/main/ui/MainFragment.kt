/*
 * The home-screen fragment binds the top bar, a pull-to-refresh list of home modules and a login
 * prompt, and keeps them in step with campus, login, recommendation and version events. initView
 * looks up the views, then wires listeners and event observers. Module data arrives through
 * mainViewModel.mainFrameworkInfo, goes to updateMainRecyclerView, and ends any running refresh.
 * The list's scroll offset moves the banner background and switches the top bar between light and
 * dark styles, while isDown and hasTabChanged keep the last state so events fire only when a
 * threshold is crossed. As an InitTask, it loads the cached page and then refreshes in startWork,
 * and process runs the guide dialog chain when the stored guided flag is false.
 */
package com.tmall.campus.home.main.ui

import android.content.Context
import android.net.Uri
import android.view.View
import android.view.ViewTreeObserver
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.RecyclerView

import com.didi.drouter.api.DRouter
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import com.taobao.login4android.broadcast.LoginAction
import com.tmall.campus.ad.manager.AdConfigManager
import com.tmall.campus.ad.manager.AdManager
import com.tmall.campus.baseapi.chain.InitFlow
import com.tmall.campus.baseapi.chain.InitTask
import com.tmall.campus.baseapi.eventbus.LiveEventBus
import com.tmall.campus.baseschool.CampusChangeEvent
import com.tmall.campus.baseschool.SchoolUtils
import com.tmall.campus.home.MainViewModel
import com.tmall.campus.home.R
import com.tmall.campus.home.main.HomeModuleEvent
import com.tmall.campus.home.main.HomeModuleType
import com.tmall.campus.home.main.adapter.HomeItemListAdapter
import com.tmall.campus.home.main.bean.HomeListItem
import com.tmall.campus.home.main.bean.HomeTabClickEvent
import com.tmall.campus.home.main.bean.MainTabEvent
import com.tmall.campus.home.main.bean.ScrollEvent
import com.tmall.campus.home.main.mapper.HomeListItemMapper
import com.tmall.campus.home.popup.HomePopupManager
import com.tmall.campus.launcher.review.VersionManager
import com.tmall.campus.logger.Logger
import com.tmall.campus.route.INavigator
import com.tmall.campus.route.MainTabConfigUtils
import com.tmall.campus.route.Router
import com.tmall.campus.school.ui.ChooseCampusActivity
import com.tmall.campus.ui.base.BaseFragment
import com.tmall.campus.ui.util.Resource
import com.tmall.campus.ui.widget.BottomOperatingView
import com.tmall.campus.ui.widget.MainRefreshHeader
import com.tmall.campus.ui.widget.dialog.ConfirmDialog
import com.tmall.campus.ui.widget.dialog.DialogChain
import com.tmall.campus.user.UserCenter
import com.tmall.campus.utils.StatusBarUtil
import com.tmall.campus.utils.extensions.launch
import com.tmall.campus.utils.kv.KVPreferences
import com.tmall.campus.ui.gone
import com.tmall.campus.ui.visible
import com.tmall.campus.ui.setOnThrottleClickListener
import com.tmall.campus.ui.R as UiR
import com.tmall.campus.user.R as UserR

import kotlin.coroutines.resume

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.suspendCancellableCoroutine

import unnamed.BrightnessUtils

class MainFragment: BaseFragment(), InitTask {

    /**
     * Same 400dp threshold that the scroll listener uses for ScrollEvent; clickHomeTab compares
     * scrollDy against it to choose between refreshing and scrolling to the top.
     */
    val iconChangeDistance = Resource.getDimens(UiR.dimen.dp_400)

    lateinit var refreshLayout: SmartRefreshLayout
    lateinit var flBgProductUnder: FrameLayout
    lateinit var rvMain: HomeParentRecyclerView
    lateinit var ivChoose: ImageView
    lateinit var tvSchool: TextView
    lateinit var ivTopScan: ImageView
    lateinit var ivTopMemberCode: ImageView
    lateinit var flMemberCode: FrameLayout
    lateinit var tvTopMemberCode: TextView
    lateinit var ivBgProductBanner: ImageView
    lateinit var ivBgProductBannerNext: ImageView
    lateinit var ivMask: ImageView
    lateinit var ivMaskNext: ImageView
    lateinit var clBgProductBanner: ConstraintLayout
    /**
     * Holds the job started by onCampusChanged, so campus events that arrive while it is still
     * active are dropped instead of starting a second refresh.
     */
    var campusChangeRefreshJob: Job? = null
    lateinit var clTopView: ConstraintLayout
    lateinit var flPullBackground: FrameLayout
    lateinit var flMemberView: FrameLayout
    lateinit var flScanView: FrameLayout
    /**
     * Null when building the guide chain threw; processGuideDialogChain then resumes with true at
     * once.
     */
    var dialogChain: DialogChain? = null

    companion object {
        const val TAG = "MainFragment"
        const val KEY_GUIDED = "guided"
    }

    val mainViewModel: MainViewModel by lazy {
        ViewModelProvider(this).get(MainViewModel::class.java)
    }

    val mainRecyclerMapper by lazy {
        HomeListItemMapper()
    }

    var homeItemListAdapter: HomeItemListAdapter? = null
    override fun getFragmentLayoutId(): Int = R.layout.fragment_main

    lateinit var bottomOperatingView: BottomOperatingView

    /**
     * Filled in once by the one-shot global layout listener in initListener.
     */
    var clTopHeight = 0
    /**
     * Last absolute vertical offset of rvMain; null until the first scroll callback, and
     * clickHomeTab treats null as 0.
     */
    var scrollDy: Int? = null
    /**
     * Null until the first 400dp crossing, so scrolling below the threshold before ever passing it
     * sends no ScrollEvent(false).
     */
    var hasTabChanged: Boolean? = null
    /**
     * True while the refresh header reports a non-zero top margin; updateBgProductBanner then
     * skips its work so the pull callback alone controls the banner margin.
     */
    var isRefreshHeadDragging = false

    var refreshHeader: MainRefreshHeader? = null

    /**
     * Views are bound before any init helper runs, because the helpers dereference these lateinit
     * fields. Returning early on a null view leaves them unset, and any later access would throw.
     */
    override fun initView(contentView: View) {
        if (view == null) return
        tvSchool = view!!.findViewById(R.id.tv_school)
        ivChoose = view!!.findViewById(R.id.iv_choose_school)
        ivTopScan = view!!.findViewById(R.id.iv_top_scan)
        rvMain = view!!.findViewById(R.id.rv_main)
        ivTopMemberCode = view!!.findViewById(R.id.iv_member_code)
        flMemberCode = view!!.findViewById(R.id.fl_member_code)
        tvTopMemberCode = view!!.findViewById(R.id.tv_member_code)
        refreshLayout = view!!.findViewById(R.id.refresh_layout)
        flBgProductUnder = view!!.findViewById(R.id.fl_bg_product_under)
        ivBgProductBanner = view!!.findViewById(R.id.iv_bg_product_banner)
        ivBgProductBannerNext = view!!.findViewById(R.id.iv_bg_product_banner_next)
        bottomOperatingView = view!!.findViewById(R.id.operating_view)
        clTopView = view!!.findViewById(R.id.cl_top)
        flPullBackground = view!!.findViewById(R.id.fl_pull_background)
        clBgProductBanner = view!!.findViewById(R.id.cl_bg_product_banner)
        ivMask = view!!.findViewById(R.id.view_mask)
        ivMaskNext = view!!.findViewById(R.id.view_mask_next)
        flMemberView = view!!.findViewById(R.id.membercode_view)
        flScanView = view!!.findViewById(R.id.scan_view)
        // The view model calls this hook so the fragment can show its loading state.
        mainViewModel.onSilentRefreshStart = {
            showLoading()
        }
        val context = view!!.context
        initListener(context)
        initFeatureGuideView()
        initCurrentSchool()
        // Must run before registerHeaderPullEvent, because that method reads the refreshHeader
        // created here and does nothing while it is null.
        initRecyclerView(context)
        initBottomOperatingView()
        registerChooseCampusEvent()
        registerCampusChangeEvent()
        registerUserLoginEvent()
        registerRefreshEvent()
        registerHeaderPullEvent()
        registerHeaderDataChange()
        registerRecommendStatusChange()
        registerHomeTabSelected()
        registerLatestVersionChange()
        // Registers this fragment with InitFlow; startWork and process are the InitTask overrides
        // it exposes.
        initGuideTask()
        setBottomOperatingViewObserver()
        registerHomeModuleEvent()
    }

    /**
     * Every MainTabEvent sets the same 24dp bottom margin, whatever the event carries, so repeated
     * events only reapply that value.
     */
    fun setBottomOperatingViewObserver() {
        LiveEventBus.on(MainTabEvent::class.java).observe(this) {
            val layoutParams = bottomOperatingView.layoutParams as ConstraintLayout.LayoutParams
            layoutParams.bottomMargin = Resource.getDimens(UiR.dimen.dp_24).toInt()
            bottomOperatingView.layoutParams = layoutParams
        }
    }

    fun initListener(context: Context) {
        ivTopScan.setOnThrottleClickListener {
            DRouter.build("/tools/scan").start(context)
        }
        // Removes itself on the first callback, so clTopHeight records the height after the first
        // layout pass and is not updated later.
        clTopView.viewTreeObserver.addOnGlobalLayoutListener(object :
            ViewTreeObserver.OnGlobalLayoutListener {
            override fun onGlobalLayout() {
                clTopView.viewTreeObserver.removeOnGlobalLayoutListener(this)
                clTopHeight = clTopView.height
            }
        })
        clTopView.setOnClickListener {

        }
        ivTopMemberCode.setOnThrottleClickListener {
            routeToMemberCode()
        }
        flMemberCode.setOnThrottleClickListener {
            routeToMemberCode()
        }
    }

    /**
     * mainTabConfig() picks the route: true opens the member pay page directly, false opens the
     * main page with the "membercode" tab. Both routes pass loginRequired.
     */
    fun routeToMemberCode() {
        if (MainTabConfigUtils.mainTabConfig()) {
            DRouter.build("/member/pay")
                .putExtra("loginRequired", true)
                .start(context)
        } else {
            DRouter.build("/main/page")
                .putExtra("tab", "membercode")
                .putExtra("loginRequired", true)
                .start(context)
        }
    }

    fun initCurrentSchool() {
        // Reads the current campus on the main dispatcher; a null campus shows placeholder text
        // and skips the validity check.
        launch(Dispatchers.Main) {
            val curCampus = SchoolUtils.getCurrentCampus()
            if (curCampus == null) {
                tvSchool.text = Resource.getString(UiR.string.there_ara_no_campus)
                return@launch
            }

            tvSchool.text = curCampus.campusName

            mainViewModel.checkCurCampusValid(curCampus)
        }

        // Only a true value opens the dialog; false is ignored.
        mainViewModel.showInvalidCampusDialog.observe(this) { isShow ->
            if (isShow) {
                showInvalidCampusDialog()
            }
        }
    }

    fun showInvalidCampusDialog() {
        // Confirming opens ChooseCampusActivity, and cancelling does nothing. If the fragment has
        // no activity, the return in show's argument skips showing the dialog.
        ConfirmDialog.create(
            getString(UiR.string.user_confirm_title),
            getString(R.string.re_choose_campus),
            getString(R.string.to_change),
            getString(UserR.string.user_cancel)
        ).setOnDismissListener { isConfirm ->
            if (isConfirm) {
                context?.let { ChooseCampusActivity.start(it) }
            }
        }.show(activity?.supportFragmentManager ?: return, null)
    }

    fun registerChooseCampusEvent() {
        tvSchool.setOnThrottleClickListener {
            activity?.let { ChooseCampusActivity.start(it) }
        }
    }

    /**
     * Jumps to the first item before calling the SmartRefreshLayout programmatic refresh, which
     * fires the listener set in registerRefreshEvent.
     */
    fun autoRefresh() {
        rvMain.scrollToPosition(0)
        refreshLayout.autoRefresh()
    }

    fun registerCampusChangeEvent() {
        LiveEventBus.on(CampusChangeEvent::class.java).observe(this) {
            onCampusChanged()
        }
    }

    fun onCampusChanged() {
        // Starts a new job only when there is none yet or the previous one is cancelled or
        // completed.
        if (campusChangeRefreshJob != null && !campusChangeRefreshJob!!.isCancelled && !campusChangeRefreshJob!!.isCompleted) return
        // Updates the campus name, then refreshes the list, then requests ad resources and ad
        // config, in that order.
        campusChangeRefreshJob = launch(Dispatchers.Main) {
            SchoolUtils.getCurrentCampus()?.campusName?.let {
                tvSchool.text = it
            }
            autoRefresh()
            AdManager.getAdResourceData()
            AdConfigManager.getAdConfigData()
        }
    }

    /**
     * Chains three guide dialogs. Cancelling the first clears every interceptor, so the other two
     * are skipped; otherwise the first dialog's result goes to FeatureGuideCallback. Any exception
     * while building the chain is logged and leaves dialogChain null.
     */
    fun initFeatureGuideView() {
        dialogChain = try {
            val guideDialog = CampusGuideDialogFragment.create(childFragmentManager)
            DialogChain.create(3).attach(this)
                .addInterceptor(guideDialog.apply {
                    setOnDialogDismissListener { isCancel ->
                        if (isCancel) {
                            // Emptying the interceptors makes processGuideDialogChain resume with
                            // true.
                            dialogChain?.clearAllInterceptors()
                        } else FeatureGuideCallback(this).invoke(isCancel)
                    }
                })
                .addInterceptor(MemberGuideDialogFragment.create(childFragmentManager))
                .addInterceptor(FlowerGuideDialogFragment.create(childFragmentManager))
                .build()
        } catch (e: Exception) {
            e.printStackTrace()
            Logger.error("guide", "childFragment", e.message.toString())
            null
        }
    }

    fun initRecyclerView(context: Context) {
        refreshHeader = MainRefreshHeader(context)
        refreshHeader!!.setRefreshPagPath("assets://pag/main_refresh.pag")
        refreshLayout.setRefreshHeader(refreshHeader!!)
        refreshLayout.setEnableLoadMore(false)
        initHomeAdapter(context)
        rvMain.initLayoutManager(context)
        rvMain.initItemOffset()
        rvMain.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                super.onScrolled(recyclerView, dx, dy)
                // Uses the absolute offset rather than dy, so both thresholds depend on position,
                // not on the size of a single scroll step.
                val curTotalScrollDy = rvMain.computeVerticalScrollOffset()
                scrollDy = curTotalScrollDy
                // Acts only on threshold crossings. For example, if 400dp were 1200px, scrolling
                // from 1100 to 1250 sends ScrollEvent(true) once, going on to 1400 sends nothing,
                // and returning to 1150 sends ScrollEvent(false).
                if (curTotalScrollDy >= Resource.getDimens(UiR.dimen.dp_400) && hasTabChanged != true) {
                    LiveEventBus.send(ScrollEvent(true))
                    hasTabChanged = true
                } else if (curTotalScrollDy < Resource.getDimens(UiR.dimen.dp_400) && hasTabChanged == true) {
                    LiveEventBus.send(ScrollEvent(false))
                    hasTabChanged = false
                }
                updateBgProductBanner(curTotalScrollDy)
                // The 50dp crossing switches the top bar style; isDown stops updateTopView from
                // running again on every scroll step.
                if (curTotalScrollDy >= Resource.getDimens(UiR.dimen.dp_50) && isDown != true) {
                    updateTopView(true)
                    isDown = true
                } else if (curTotalScrollDy < Resource.getDimens(UiR.dimen.dp_50) && isDown == true) {
                    updateTopView(false)
                    isDown = false
                }
            }
        })
    }

    /**
     * Most item callbacks pass their jump URL to navigate. School tools and all quick links use
     * fixed routes and run only while an activity is attached.
     */
    fun initHomeAdapter(context: Context) {
        homeItemListAdapter = HomeItemListAdapter(context, this, childFragmentManager).apply {
            setOnQuickLinkItemClick { jumpUrl: String ->
                navigate(context, jumpUrl)
            }
            setOnSchoolToolsItemClick {
                if (activity != null) {
                    Router.navigation(activity, "/school/tools")
                }
            }
            setOnWaistBannerItemClick { jumpUrl ->
                navigate(context, jumpUrl)
            }

            setOnJumpClickListener { jumpUrl ->
                navigate(context, jumpUrl)
            }

            // A non-null, non-empty bannerBg recolors both the pull background and the frame under
            // the banner; otherwise their colors stay as they were.
            setOnProductImgClickListener { _, bannerBg, _ ->
                if (bannerBg != null && bannerBg.isNotEmpty()) {
                    flPullBackground.setBackgroundColor(Resource.safeParseColor(bannerBg))
                    flBgProductUnder.setBackgroundColor(Resource.safeParseColor(bannerBg))
                }
            }
            setOnResourceBannerItemClick { jumpUrl ->
                navigate(context, jumpUrl)
            }

            setOnMemberBenefitsItemClick { jumpUrl ->
                navigate(context, jumpUrl)
            }

            setOnMemberBenefitsRootClick {
                navigate(context, it)
            }

            // Applies the pull-refresh color to the same two views as the product image click.
            setOnPullRefreshColorChange {
                flPullBackground.setBackgroundColor(Resource.safeParseColor(it))
                flBgProductUnder.setBackgroundColor(Resource.safeParseColor(it))
            }

            setOnBgImgClickListener { jumpUrl ->
                navigate(context, jumpUrl)
            }

            setOnRecommendCommodityClickListener {
                navigate(context, it)
            }

            setOnOperationCommodityClickListener {
                navigate(context, it)
            }

            setOnStoreOperateItemClick {
                navigate(context, it)
            }

            setOnAllQuickLinkClick {
                if (activity != null) {
                    Router.navigation(activity, "/main/allQuickLink")
                }
            }
        }
        rvMain.adapter = homeItemListAdapter
    }

    /**
     * Looked up through DRouter the first time it is used; if the lookup yields null, navigate
     * does nothing.
     */
    val navigator: INavigator? by lazy { DRouter.build(INavigator::class.java).getService() }
    private fun navigate(context: Context, jumpUrl: String) {
        // Exceptions from parsing or opening the URL are swallowed, so a bad jumpUrl has no
        // visible effect.
        try {
            navigator?.openPage(context, Uri.parse(jumpUrl))
        } catch (_: Exception) {

        }
    }

    /**
     * Null before the first 50dp crossing; every reader compares it with == true, so null counts
     * as light.
     */
    var isDown: Boolean? = null
    /**
     * Shifts the banner background up by the scroll offset, e.g. an offset of 300px gives
     * topMargin -300. Skipped while the refresh header is being dragged.
     */
    fun updateBgProductBanner(curTotalScrollDy: Int) {
        if (isRefreshHeadDragging) return
        val layoutParams = clBgProductBanner.layoutParams as ConstraintLayout.LayoutParams
        layoutParams.topMargin = -curTotalScrollDy
        clBgProductBanner.layoutParams = layoutParams
    }

    /**
     * isDark selects the scrolled style: dark status bar icons, dark school text with no shadow,
     * black icons and no icon backgrounds. The light style uses white shadowed text, light icons
     * and the bg_tool_icon backgrounds.
     */
    fun updateTopView(isDark: Boolean) {
        activity?.let {
            StatusBarUtil.setStatusBarDarkTheme(it, isDark)
        }
        tvSchool.setTextColor(Resource.getColor(if (isDark) UiR.color.color_191919 else UiR.color.white))
        if (isDark) {
            tvSchool.setShadowLayer(0f, 0f, 0f, 0)
        } else {
            tvSchool.setShadowLayer(5f, 0f, 3f, Resource.getColor(UiR.color.cb_school_shadow))
        }
        ivTopScan.setImageResource(if (isDark) R.drawable.ic_top_scan_black else R.drawable.ic_top_scan)
        flScanView.background =
            if (isDark) null else Resource.getDrawable(R.drawable.bg_tool_icon)
        flMemberView.background = if (isDark) null else Resource.getDrawable(R.drawable.bg_tool_icon)
        ivTopMemberCode.setImageResource(
            if (isDark) UiR.drawable.ic_top_member_code_black else UiR.drawable.ic_top_member_code
        )
        ivChoose.setImageResource(if (isDark) R.drawable.ic_choose_school_black else R.drawable.ic_choose_school)
        updateTopViewBG(isDark)
    }

    fun updateTopViewBG(isDark: Boolean) {
        if (isDark) {
            // -1 as a color int is opaque white.
            clTopView.setBackgroundColor(-1)
        } else {
            clTopView.setBackgroundResource(R.drawable.bg_main_top)
        }
    }

    /**
     * Sets the prompt text and the login click, then shows the prompt only when UserCenter reports
     * no login.
     */
    fun initBottomOperatingView() {
        launch(Dispatchers.Main) {
            bottomOperatingView.setContent(getString(UiR.string.operating_default_content))
            bottomOperatingView.setButtonContent(getString(UiR.string.login_right_now))
            bottomOperatingView.setOnItemClickListener { startLogin() }
            if (UserCenter.isLogin()) {
                bottomOperatingView.gone()
            } else {
                bottomOperatingView.visible()
            }
        }
    }

    fun initGuideTask() {
        InitFlow.addTask(1, this)
    }

    fun startLogin() {
        launch(Dispatchers.Main) {
            UserCenter.login()
        }
    }

    fun registerUserLoginEvent() {
        // Login success refreshes the list and hides the login prompt, logout refreshes and shows
        // it, and other actions are ignored.
        LiveEventBus.on(LoginAction::class.java).observe(this, sticky = true) {
            if (it == LoginAction.NOTIFY_LOGIN_SUCCESS) {
                autoRefresh()
                bottomOperatingView.gone()
            } else if (it == LoginAction.NOTIFY_LOGOUT) {
                autoRefresh()
                bottomOperatingView.visible()
            }
        }
    }

    fun registerRecommendStatusChange() {
        UserCenter.userRecommendStatusLiveData.observe(this) {
            // Null values are skipped; any non-null value triggers a refresh from the top.
            it ?: return@observe

            autoRefresh()
        }
    }

    fun registerRefreshEvent() {
        // A user pull calls refresh(false), while startWork and the version observer call
        // refresh(true).
        refreshLayout.setOnRefreshListener {
            launch(Dispatchers.Main) {
                refresh(false)
            }
        }
    }

    fun registerHeaderPullEvent() {
        refreshHeader?.apply {
            // The banner follows the header offset, and the top bar fades out as the pull
            // background fades in. For example, maxOverScroll 200 and topMargin 50 give clTopView
            // alpha 0.75 and flPullBackground alpha 0.25.
            onScrollDistanceListener = { topMargin, maxOverScroll ->
                isRefreshHeadDragging = topMargin != 0
                val layoutParams = clBgProductBanner.layoutParams as ConstraintLayout.LayoutParams
                layoutParams.topMargin = topMargin
                clBgProductBanner.layoutParams = layoutParams
                clTopView.alpha = (maxOverScroll - topMargin) / maxOverScroll.toFloat()
                flPullBackground.alpha = (topMargin) / maxOverScroll.toFloat()
            }
            // "None" shows both backgrounds. "RefreshFinish" and "PullDownCanceled" hide them only
            // once the header has returned to topMargin 0. Other states change nothing.
            onScrollStateChangedListener = { state, topMargin ->
                when (state) {
                    "None" -> {
                        flPullBackground.visible()
                        flBgProductUnder.visible()
                    }
                    "RefreshFinish", "PullDownCanceled" -> {
                        if (topMargin == 0) {
                            flPullBackground.gone()
                            flBgProductUnder.gone()
                        }
                    }
                    else -> {}
                }
            }
        }
    }


    fun registerHeaderDataChange() {
        // Even when the value or its data is null, the list is left as is but stopRefresh still
        // runs, so the refresh header is finished either way.
        mainViewModel.mainFrameworkInfo.observe(this) {
            launch(Dispatchers.Main) {
                it?.data?.let { data -> updateMainRecyclerView(data) }
                stopRefresh()
            }
        }
    }

    fun registerHomeTabSelected() {
        LiveEventBus.on(HomeTabClickEvent::class.java).observe(this) {
            clickHomeTab()
        }
    }
    fun registerHomeModuleEvent() {
        LiveEventBus.on(HomeModuleEvent::class.java).observe(this) {
            // Only commodity module events move the list; other module names are ignored.
            if(it.moduleName == HomeModuleType.TYPE_COMMODITY_MODULE.moduleName) {
                rvMain.locateToCommodity()
            }
        }
    }


    /**
     * Shows loading, loads the cached page, then asks for a fresh load, all in that order within
     * one coroutine.
     */
    override fun startWork() {
        launch(Dispatchers.Main) {
            showLoading()
            mainViewModel.loadMainPageCache()
            refresh(true)
        }
    }

    fun stopRefresh() {
        // Calls finishRefresh only while the layout is refreshing, so data delivered without a
        // pull leaves the idle header alone.
        if (refreshLayout.isRefreshing) refreshLayout.finishRefresh()
    }

    /**
     * The banner checks read the original list, while the adapter receives the list with normal
     * banners removed. With no banner, the background banner is hidden and the top bar and pull
     * background turn white. Otherwise the mask drawable depends on whether a product banner
     * exists, and the top background is restored for the current isDown.
     */
    fun updateMainRecyclerView(info: List<HomeListItem>) {
        updateMemberCode()
        val cleanBannerList = mainRecyclerMapper.removeNormalBannerList(info)
        val hasProductBanner = mainRecyclerMapper.isProductBannerListExit(info)
        val notHaveBanner = mainRecyclerMapper.isBannerListNotExit(info)
        if (notHaveBanner) {
            clBgProductBanner.gone()
            clTopView.setBackgroundColor(-1)
            flPullBackground.setBackgroundColor(-1)
        } else {
            ivMask.setImageResource(if (hasProductBanner) UiR.drawable.ic_bg_bottommask else R.drawable.ic_top_thin_mask)
            ivMaskNext.setImageResource(if (hasProductBanner) UiR.drawable.ic_bg_bottommask else R.drawable.ic_top_thin_mask)
            clBgProductBanner.visible()
            updateTopViewBG(isDown == true)
        }
        homeItemListAdapter?.setData(cleanBannerList)
    }

    fun updateMemberCode() {
        // A blank value, including the "" default, shows the plain member icon; any other value
        // shows the member code frame with that text.
        val vipTabInfo = KVPreferences.get("home_member_code_info", "")
        if (vipTabInfo.isBlank()) {
            flMemberView.visible()
            flMemberCode.gone()
        } else {
            flMemberCode.visible()
            flMemberView.gone()
            tvTopMemberCode.text = vipTabInfo
        }
    }

    /**
     * Within 400dp of the top, or before any scroll, tapping the home tab refreshes. Farther down
     * it only scrolls smoothly to the top, e.g. scrollDy null counts as 0 and refreshes.
     */
    fun clickHomeTab() {
        launch(Dispatchers.Main) {
            if ((scrollDy ?: 0) <= iconChangeDistance) {
                autoRefresh()
            } else {
                rvMain.smoothScrollToPosition(0)
            }
        }
    }

    fun registerLatestVersionChange() {
        VersionManager.latestVersionInfo.observe(this) {
            Logger.d(TAG, "latestVersionInfo observe: $it")
            // Refreshes only when isLatestVersion() is true; other emissions are just logged.
            if (!VersionManager.isLatestVersion()) return@observe
            Logger.d(TAG, "start refresh cause by latest version")
            launch(Dispatchers.Main) {
                refresh(true)
            }
        }
    }

    /**
     * Reads the campus id from the view model's cache, which may be null, and passes it to
     * refreshMainPageInfo.
     */
    override suspend fun refresh(force: Boolean) {
        // 拿到当前campusid
        val campusId = mainViewModel.getCampusInfoCache()?.id
        mainViewModel.apply {
            refreshMainPageInfo(campusId)
        }
    }

    /**
     * Restores screen brightness and reapplies the status bar and top background for the current
     * isDown, so the top bar matches the scroll position on return.
     */
    override fun onResume() {
        super.onResume()
        activity?.let {
            BrightnessUtils.restoreLastBrightness(it)
            StatusBarUtil.setStatusBarDarkTheme(it, isDown == true)
        }
        updateTopViewBG(isDown == true)
        HomePopupManager.showInsertAdCache()
    }

    override fun getPageName(): String {
        return "Page_Home"
    }

    /**
     * Suspends until the guide chain finishes when the guided flag is false. The chain's result is
     * discarded and false is returned in every case.
     */
    override suspend fun process(context: Context): Boolean {
        val isGuided = KVPreferences.get(KEY_GUIDED, false)
        if (!isGuided) {
            processGuideDialogChain()
        }
        return false
    }

    suspend fun processGuideDialogChain(): Boolean {
        // With no chain, resumes true at once. Otherwise the completion handler resumes with true
        // when the interceptor list is empty or null, e.g. after the first dialog was cancelled,
        // and false when interceptors remain.
        return suspendCancellableCoroutine { continuation ->
            if (dialogChain == null) return@suspendCancellableCoroutine continuation.resume(true)
            dialogChain?.setOnCompleteHandler {
                continuation.resume(dialogChain?.mInterceptors?.isEmpty() != false)
            }
            dialogChain?.process()
        }
    }
}
