package com.tmall.campus.profile.ui.profilepost

import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.graphics.Matrix
import android.net.Uri
import android.util.Log
import android.view.Gravity
import android.view.MotionEvent
import android.view.ViewGroup
import android.view.ViewTreeObserver
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.lifecycleScope
import androidx.viewpager2.widget.ViewPager2

import com.didi.drouter.annotation.Router
import com.didi.drouter.api.DRouter
import com.google.android.material.appbar.AppBarLayout
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import com.tmall.campus.baseapi.eventbus.LiveEventBus
import com.tmall.campus.configcenter.ConfigUtils
import com.tmall.campus.imageloader.load
import com.tmall.campus.logger.Logger
import com.tmall.campus.messager.Messager
import com.tmall.campus.photoselector.PhotoPreviewUtil
import com.tmall.campus.profile.R
import com.tmall.campus.profile.bean.LoginVerifyType
import com.tmall.campus.profile.bean.PageInfo
import com.tmall.campus.profile.bean.ProfilePostInfo
import com.tmall.campus.profile.bean.ProfilePostInfo.ProfileLocationInfo
import com.tmall.campus.profile.enums.ProfileTabType
import com.tmall.campus.profile.ui.BlackUserViewModel
import com.tmall.campus.profile.ui.adapter.ProfilePostFragmentAdapter
import com.tmall.campus.profile.ui.widget.ProfileTabLayout
import com.tmall.campus.profile.ui.widget.UserHeaderView
import com.tmall.campus.route.LocalUrlConfig
import com.tmall.campus.route.openWebViewUrl
import com.tmall.campus.ui.gone
import com.tmall.campus.ui.setOnThrottleClickListener
import com.tmall.campus.ui.visible
import com.tmall.campus.ui.base.BaseScreenshotActivity
import com.tmall.campus.ui.bean.FollowStatus
import com.tmall.campus.ui.bean.PostInfo
import com.tmall.campus.ui.enums.AuthStatus
import com.tmall.campus.ui.enums.BlockEnum
import com.tmall.campus.ui.enums.FollowChannal
import com.tmall.campus.ui.util.GlideCircleBorderTransform
import com.tmall.campus.ui.util.Resource
import com.tmall.campus.ui.util.SocialAuthMarkUtil
import com.tmall.campus.ui.widget.community.AttentionCallback
import com.tmall.campus.ui.widget.community.AttentionEvent
import com.tmall.campus.ui.widget.community.ICommunityProvider
import com.tmall.campus.ui.widget.community.LikePostEvent
import com.tmall.campus.ui.widget.dialog.GuideAuthenticationBottomDialog
import com.tmall.campus.ui.widget.dialog.NormalConfirmDialog
import com.tmall.campus.ui.widget.dialog.RealEducationBottomDialog
import com.tmall.campus.ui.widget.dialog.ReportAndBlockBottomDialog
import com.tmall.campus.user.UserCallback
import com.tmall.campus.user.UserCenter
import com.tmall.campus.utils.DecryptUtil
import com.tmall.campus.utils.StatusBarUtil
import com.tmall.campus.utils.ToastUtils
import com.tmall.campus.utils.extensions.applyVipNicknameStyle
import com.tmall.campus.utils.extensions.launch

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.launch

import kotlin.math.abs

import unnamed.BrightnessUtils

import com.tmall.campus.ui.R as UiR

/**
 * Profile page for one user, opened by the "/user/profile" route or by start(). An empty or
 * missing "uid" extra means the signed-in user's own page. The activity loads the profile header
 * itself and hands each post list to fragments through fragmentAdapter. Those fragments call back
 * through onPostCountChanged and onDataUpdated.
 */
@Router(path = "/user/profile")
class ProfilePostActivity : BaseScreenshotActivity(),
    AttentionCallback,
    ProfilePostFragment.OnPostCountChangeListener,
    ProfilePostFragment.OnDataUpdateListener {
    /**
     * Lazily created, so the first access must happen on the main thread after the activity
     * exists. registerDataListener is that first access, from initView.
     */
    internal val profilePostViewModel by lazy {
        ViewModelProvider(this).get(ProfilePostViewModel::class.java)
    }
    internal val blackUserViewModel by lazy {
        ViewModelProvider(this).get(BlackUserViewModel::class.java)
    }
    /**
     * Built in initViewPager with homepageHavanaId. It must exist before initTab,
     * onPostCountChanged or refreshCurrentFragment run.
     */
    private lateinit var fragmentAdapter: ProfilePostFragmentAdapter

    private lateinit var smartRefresh: SmartRefreshLayout
    private lateinit var clMask: ConstraintLayout
    private lateinit var ivPostBack: ImageView
    private lateinit var ivHeader: ImageView
    private lateinit var tvNickname: TextView
    private lateinit var tvCampusName: TextView
    private lateinit var ivPostMore: ImageView
    private lateinit var ivBg: ImageView
    private lateinit var flState: FrameLayout
    private lateinit var clAbnormal: ConstraintLayout
    private lateinit var flAbnormal: FrameLayout
    private lateinit var ivAvatar: ImageView
    private lateinit var tvName: TextView
    private lateinit var ivOfficialAuth: ImageView
    private lateinit var clCareAndChat: ConstraintLayout
    private lateinit var clCaredAndChat: ConstraintLayout
    private lateinit var tvCare: TextView
    private lateinit var tvCared: TextView
    private lateinit var ivCare: ImageView
    private lateinit var ivCared: ImageView
    private lateinit var clCareChat: ConstraintLayout
    private lateinit var clCaredChat: ConstraintLayout
    private lateinit var clCare: ConstraintLayout
    private lateinit var clCared: ConstraintLayout
    private lateinit var appBarLayout: AppBarLayout
    private lateinit var viewPager: ViewPager2
    private lateinit var tabLocation: ProfileTabLayout
    private lateinit var llUserHeader: LinearLayout
    private lateinit var userHeaderView: UserHeaderView

    /**
     * Stays null until initRefreshLayout runs. registerHeaderPullEvent depends on it being set
     * first.
     */
    private var refreshHeader: ProfileRefreshHeader? = null

    /**
     * True when the viewed user is actively blocked, as set by abNormalState on each profile
     * update. The more menu uses it to choose between the block and the remove-block label.
     */
    private var blockStatus = false
    /**
     * Encrypted user id taken from the "uid" extra. It is decrypted only in doChat, and is null
     * when the page was opened without an id.
     */
    internal var homepageHavanaId: String? = null
    internal var type: LoginVerifyType? = null
    private val pageInfo = PageInfo()
    private var backgroundImage: String? = null
    internal var isAttentionLogin = false
    private var nickname: String? = null

    /**
     * Background size captured once by the layout listener in initListener.
     */
    private var ivBgWidth = 0
    private var ivBgHeight = 0

    /**
     * Tracks which icon set the top bar shows, so icons and sizes are swapped only when the mask
     * crosses its threshold, not on every scroll event.
     */
    private var isHeaderExpand = true
    /**
     * fixedDis is the scroll distance over which the top mask fades in, after the first
     * headerOffset pixels. adjustOffsetX is the pull distance that adds 1.0 to the background
     * scale.
     */
    private val fixedDis = Resource.getDimens(UiR.dimen.dp_60)
    private val headerOffset = Resource.getDimens(UiR.dimen.dp_67)
    private val adjustOffsetX = Resource.getDimens(UiR.dimen.dp_240)

    /**
     * Last follow status from the server or from updateFollowView. requestAttention does nothing
     * while this is null.
     */
    private var lastFollowStatus: String? = null

    /**
     * Touch-down position used by dispatchTouchEvent to tell horizontal drags from vertical ones.
     * Both values are reset to 0 on ACTION_UP.
     */
    private var dX = 0f
    private var dY = 0f

    /**
     * Post the page was opened from, if any. doChat attaches it to a new chat session.
     */
    private var fromPostInfo: PostInfo? = null

    /**
     * Computed once in initView. It gates the follow and fans list clicks and decides how
     * AttentionEvent updates the header.
     */
    private var isSelfPage: Boolean = false
    private var postScene: String? = null
    /**
     * Resolved lazily through DRouter and may be null, in which case follow requests are silently
     * skipped.
     */
    private val postProvider by lazy { DRouter.build(ICommunityProvider::class.java).getService() }

    /**
     * Set when the edit-profile web page opens. onResume then reloads the profile once and clears
     * the flag.
     */
    private var isGotoEditProfile = false

    /**
     * Kept as a field so onDestroy can unregister the same instance from UserCenter.
     */
    private var userUpdateHandler: UserCallback? = null

    /**
     * Builds the header view in code and adds it to llUserHeader, so llUserHeader must already be
     * bound. initView calls this right after the findViewById block.
     */
    private fun initUserHeaderView() {
        userHeaderView = UserHeaderView(this)
        val params = AppBarLayout.LayoutParams(
            AppBarLayout.LayoutParams.MATCH_PARENT,
            AppBarLayout.LayoutParams.WRAP_CONTENT
        )
        userHeaderView.layoutParams = params
        userHeaderView.visible()
        llUserHeader.addView(userHeaderView)
        userHeaderView.initView()
    }

    override fun getLayoutId() = R.layout.activity_post_profile

    override fun getTrackPageName() = "Page_zdz_mine"

    /**
     * Reads the intent extras first, because isSelfPage and the adapter built in initViewPager
     * both depend on homepageHavanaId. initRefreshLayout must run before registerHeaderPullEvent
     * so refreshHeader is non-null when the pull listener is attached.
     */
    override fun initView() {
        homepageHavanaId = intent.getStringExtra("uid")
        // Example: uid "abc" equal to the current UID gives true; a null uid also gives true; any
        // other uid gives false.
        isSelfPage =
            homepageHavanaId.isNullOrEmpty() || UserCenter.getUIDSync() == homepageHavanaId
        postScene = intent.getStringExtra(KEY_POST_SCENE)
        fromPostInfo = intent.getSerializableExtra("postInfo") as? PostInfo

        StatusBarUtil.setTranslucentStatus(this)
        StatusBarUtil.setStatusBarDarkTheme(this, true)
        setLoadingBgColor(android.R.color.transparent)

        smartRefresh = findViewById(R.id.smart_refresh)
        clMask = findViewById(R.id.cl_mask)
        ivPostBack = findViewById(R.id.iv_post_back)
        ivHeader = findViewById(R.id.iv_header)
        tvNickname = findViewById(R.id.tv_nickname)
        tvCampusName = findViewById(R.id.tv_campusname)
        ivPostMore = findViewById(R.id.iv_post_more)
        ivBg = findViewById(R.id.iv_bg)
        flState = findViewById(R.id.fl_state)
        clAbnormal = findViewById(R.id.cl_abnormal)
        flAbnormal = findViewById(R.id.fl_abnormal)
        ivAvatar = findViewById(R.id.iv_avatar)
        tvName = findViewById(R.id.tv_name)
        ivOfficialAuth = findViewById(R.id.iv_official_auth)
        clCareAndChat = findViewById(R.id.cl_care_and_chat)
        clCaredAndChat = findViewById(R.id.cl_cared_and_chat)
        tvCare = findViewById(R.id.tv_care)
        tvCared = findViewById(R.id.tv_cared)
        ivCare = findViewById(R.id.iv_care)
        ivCared = findViewById(R.id.iv_cared)
        clCareChat = findViewById(R.id.cl_care_chat)
        clCaredChat = findViewById(R.id.cl_cared_chat)
        clCare = findViewById(R.id.cl_care)
        clCared = findViewById(R.id.cl_cared)
        appBarLayout = findViewById(R.id.appbar)
        viewPager = findViewById(R.id.view_pager)
        tabLocation = findViewById(R.id.tab_location)
        llUserHeader = findViewById(R.id.ll_user_header)

        initUserHeaderView()
        initViewPager()
        initListener()
        initRefreshLayout()
        addHeadView()
        registerHeaderPullEvent()
        registerDataListener()
    }

    /**
     * Horizontal paging starts enabled but is turned off after every page change.
     * dispatchTouchEvent turns it back on when a drag is mainly horizontal, so vertical scrolling
     * inside a list is not taken as a page swipe.
     */
    private fun initViewPager() {
        // 初始化fragment adapter
        fragmentAdapter = ProfilePostFragmentAdapter(supportFragmentManager, lifecycle, homepageHavanaId)
        viewPager.adapter = fragmentAdapter
        viewPager.isUserInputEnabled = true
        viewPager.setCurrentItem(0, false)
        fragmentAdapter.setOnPostCountChangeListener(this)
        fragmentAdapter.setOnDataUpdateListener(this)
        // 配置ViewPager2监听器
        viewPager.registerOnPageChangeCallback(object : ViewPager2.OnPageChangeCallback() {
            // Runs on each selected page, including programmatic changes, so swiping stays blocked
            // until the next horizontal move.
            override fun onPageSelected(position: Int) {
                // 切换后先关闭手势滑动，横向拖动时再开启
                viewPager.isUserInputEnabled = false
            }
        })
    }

    /**
     * Sets the flag before opening the page so that returning to onResume triggers a reload.
     */
    private fun toEditUserInfo() {
        isGotoEditProfile = true
        val url = LocalUrlConfig.STUDENT_EDIT_INFO_URL
        openWebViewUrl(this, url)
    }

    /**
     * Reads the rules URL from remote config, with an empty default when the key is absent.
     */
    private fun toCommunityConvention() {
        openWebViewUrl(this, ConfigUtils.readStringConfig(KEY_COMMUNITY_RULE_URL, ""))
    }

    /**
     * Wires the header's callbacks. A known campus name opens the education dialog, and a null one
     * opens the authentication guide. The follow and fans list clicks only navigate on the user's
     * own page.
     */
    private fun addHeadView() {
        userHeaderView.setOnAuthenticationListener { campusName ->
            campusName?.let { showRealEducationDialog(it) } ?: showNoEducationDialog()
        }
        userHeaderView.setOnEditUserInfoListener {
            toEditUserInfo()
        }
        userHeaderView.onBackgroundClickListener = {
            previewBackground()
        }
        userHeaderView.onAttentionClickListener = {
            if (isSelfPage) {
                DRouter.build("/community/followFans").putExtra("type", "FOLLOW").start(this)
            }
        }
        userHeaderView.onFansClickListener = {
            if (isSelfPage) {
                DRouter.build("/community/followFans").putExtra("type", "FANS").start(this)
            }
        }
    }

    /**
     * Previews the current background. An empty or null image falls back to
     * DEFAULT_BACKGROUND_URL, and the last argument allows editing only on the user's own page.
     */
    private fun previewBackground() {
        val picUrl = backgroundImage.takeIf { !it.isNullOrEmpty() } ?: DEFAULT_BACKGROUND_URL
        UserBGPreviewFragment.preview(this, picUrl, listOf(picUrl), isSelfPage)
    }

    private fun showRealEducationDialog(edu: String) {
        val realEducationDialog = RealEducationBottomDialog.newInstance(edu, pageName = getTrackPageName())
        realEducationDialog.show(supportFragmentManager, "RealEducationBottomDialog")
    }

    private fun showNoEducationDialog() {
        val noEducationDialog = GuideAuthenticationBottomDialog.newInstance(
            Resource.getString(UiR.string.guided_no_authentication_title)
        )
        noEducationDialog.show(supportFragmentManager, null)
    }

    private fun initListener() {
        // Removes itself on the first layout pass, so the background's width and height are
        // recorded once, after the view has real dimensions.
        ivBg.viewTreeObserver.addOnGlobalLayoutListener(object : ViewTreeObserver.OnGlobalLayoutListener {
            override fun onGlobalLayout() {
                ivBg.viewTreeObserver.removeOnGlobalLayoutListener(this)
                ivBgHeight = ivBg.height
                ivBgWidth = ivBg.width
            }
        })

        // Builds a fresh dialog on each click. Only the second item's label depends on
        // blockStatus; both labels route through loginVerify with BLOCK, and report routes with
        // USER_REPORT.
        ivPostMore.setOnThrottleClickListener {
            val reportAndBlockBottomDialog = ReportAndBlockBottomDialog.newInstance()
            if (!blockStatus) {
                reportAndBlockBottomDialog.setSecondTextContent(
                    Resource.getString(UiR.string.dialog_block_title)
                )
                reportAndBlockBottomDialog.setOnBlockListener {
                    loginVerify(LoginVerifyType.BLOCK)
                }
            }

            if (blockStatus) {
                reportAndBlockBottomDialog.setSecondTextContent(
                    Resource.getString(UiR.string.dialog_remove_block_title)
                )
                reportAndBlockBottomDialog.setOnBlockListener {
                    loginVerify(LoginVerifyType.BLOCK)
                }
            }
            reportAndBlockBottomDialog.setOnReportListener {
                loginVerify(LoginVerifyType.USER_REPORT)
            }
            reportAndBlockBottomDialog.show(
                supportFragmentManager,
                "ReportAndBlockBottomDialog"
            )
        }
        // verticalOffset is 0 when the app bar is fully expanded and negative as it collapses.
        // Pull-to-refresh is therefore enabled only at the very top.
        appBarLayout.addOnOffsetChangedListener { appBarLayout, verticalOffset ->
            refreshHeader?.setEnabled(verticalOffset >= 0)
            // Positive collapse distance that drives both the background shift and the mask fade.
            val realOffset = -verticalOffset
            updateBgProfilePost(realOffset)
            // The mask's alpha rises from headerOffset over fixedDis pixels. At a density where
            // these are 67 and 60 px, an offset of 97 gives (97-67)/60 = 0.5 and keeps the
            // expanded icons. Offsets of 124 or more reach 0.95 and switch to the collapsed icons.
            val maskHeadUpper = (realOffset - headerOffset) / fixedDis < 0.95
            clMask.alpha = (realOffset - headerOffset) / fixedDis
            // The two branches flip isHeaderExpand, so each icon swap happens once per threshold
            // crossing. Expanded icons are 32dp with a 12dp margin, and collapsed icons are 24dp
            // with a 16dp margin.
            if (maskHeadUpper && !isHeaderExpand) {
                isHeaderExpand = true
                ivPostBack.setImageResource(R.drawable.ic_back_circle)
                ivPostMore.setImageResource(R.drawable.ic_more_circle)
                val width = Resource.getDimens(UiR.dimen.dp_32).toInt()
                val startMargin = Resource.getDimens(UiR.dimen.dp_12).toInt()
                updateViewSize(ivPostBack, width, startMargin, true)
                updateViewSize(ivPostMore, width, startMargin, false)
            } else if (!maskHeadUpper && isHeaderExpand) {
                isHeaderExpand = false
                ivPostBack.setImageResource(R.drawable.ic_my_post_back)
                ivPostMore.setImageResource(R.drawable.ic_my_post_more)
                val width = Resource.getDimens(UiR.dimen.dp_24).toInt()
                val startMargin = Resource.getDimens(UiR.dimen.dp_16).toInt()
                updateViewSize(ivPostBack, width, startMargin, true)
                updateViewSize(ivPostMore, width, startMargin, false)
            }
        }

        // An empty click handler makes the mask consume taps, so they do not reach the views
        // beneath it.
        clMask.setOnThrottleClickListener {
            // do nothing
        }

        ivPostBack.setOnThrottleClickListener {
            finish()
        }

        // Both chat buttons, in the followed and not-followed layouts, share one handler.
        clCareChat.setOnThrottleClickListener {
            bizClickChat()
        }
        clCaredChat.setOnThrottleClickListener {
            bizClickChat()
        }
        // Only the follow button marks isAttentionLogin. The already-followed button sends the
        // request without marking it.
        clCare.setOnThrottleClickListener {
            isAttentionLogin = true
            requestAttention()
        }
        clCared.setOnThrottleClickListener {
            requestAttention()
        }
    }

    /**
     * Needs both the target id and a known current status, otherwise it returns without a request.
     * This activity is passed twice, once as the context and once as the AttentionCallback.
     */
    private fun requestAttention() {
        launch(Dispatchers.Main) {
            val result = homepageHavanaId ?: return@launch
            val status = lastFollowStatus ?: return@launch
            postProvider?.postAttentionManager(
                this@ProfilePostActivity,
                this@ProfilePostActivity,
                result,
                status,
                scene = FollowChannal.POST_PROFILE,
            )
        }
    }

    /**
     * When the page was opened from the chat scene, chat closes this page instead of opening
     * another session. The click is logged in both cases.
     */
    private fun bizClickChat() {
        if (postScene == "CHAT") {
            finish()
        } else {
            loginVerify(LoginVerifyType.CHAT)
        }
        Logger.viewClick(
            pageName = getTrackPageName(),
            viewName = BlockEnum.PERSON_HOMEPAGE_CHAT.block
        )
    }

    /**
     * Makes the icon square at the given size and sets either the start or the end margin.
     * Reassigning layoutParams and calling requestLayout applies the change.
     */
    private fun updateViewSize(
        view: ImageView,
        width: Int,
        margin: Int,
        isStart: Boolean
    ) {
        val layoutParams = view.layoutParams as ConstraintLayout.LayoutParams
        layoutParams.width = width
        layoutParams.height = width
        if (isStart) {
            layoutParams.marginStart = margin
        } else {
            layoutParams.marginEnd = margin
        }
        view.layoutParams = layoutParams
        view.requestLayout()
    }

    /**
     * Keeps the header in refreshHeader for registerHeaderPullEvent and the app bar listener. A
     * pull resets paging, reloads the profile with the loading view and then reloads the visible
     * tab's list.
     */
    private fun initRefreshLayout() {
        val header = ProfileRefreshHeader(this).apply {
            refreshHeader = this
        }
        smartRefresh.setRefreshHeader(header)
        smartRefresh.setOnRefreshListener {
            launch(Dispatchers.Main) {
                pageInfo.reset()
                refresh(true)
                refreshCurrentFragment()
            }
        }
    }

    /**
     * Only the page the pager shows now is reloaded; other tabs keep their content.
     */
    internal fun refreshCurrentFragment() {
        // 刷新当前fragment的内容
        val currentPosition = viewPager.currentItem
        // 通知适配器刷新当前fragment
        fragmentAdapter.refreshFragmentAtPosition(currentPosition)
    }

    /**
     * Plays the refresh animation and reloads the profile from the first page. Reloading the list
     * is left to the caller, as the black-user observer does.
     */
    internal fun autoRefresh() {
        launch(Dispatchers.Main) {
            smartRefresh.autoRefresh()
            pageInfo.reset()
            refresh(true)
        }
    }

    /**
     * Each profile result goes through ProfilePostResponseHandler on the main thread. The user
     * callback and event-bus observers keep the header in sync with changes made elsewhere.
     */
    private fun registerDataListener() {
        profilePostViewModel.profilePostInfo.observe(this) {
            launch(Dispatchers.Main) {
                ProfilePostResponseHandler(it, this@ProfilePostActivity).invoke(this)
            }
        }
        // "UNBLOCK" restores the list area that the abnormal view hid. Every status, including
        // "UNBLOCK", then reloads both the profile and the visible list.
        blackUserViewModel.blackUserStatus.observe(this) {
            if (it == "UNBLOCK") {
                smartRefresh.setEnableRefresh(true)
                smartRefresh.visible()
                clAbnormal.gone()
            }
            launch(Dispatchers.Main) {
                autoRefresh()
                refreshCurrentFragment()
            }
        }
        // On a successful user update, shows cached data first with loadFirstPageCache, then
        // requests fresh data. A false result changes nothing.
        userUpdateHandler = object : UserCallback {
            override fun callback(result: Boolean) {
                this@ProfilePostActivity.launch(Dispatchers.Main) {
                    if (result) {
                        pageInfo.reset()
                        profilePostViewModel.loadFirstPageCache(homepageHavanaId)
                        refresh(true)
                        refreshCurrentFragment()
                    }
                }
            }
        }
        // Unregistered in onDestroy; without that, the callback would keep this activity reachable
        // after it closes.
        UserCenter.registerUserUpdateHandler(userUpdateHandler!!)

        // 监听点赞事件
        LiveEventBus.on(LikePostEvent::class.java).observe(this) {
            userHeaderView.updateLikeView(it.isPraise)
        }

        // Unfollow and fans-followed pass false; followed and all-followed pass true. On the
        // user's own page the follow count view is updated, on another user's page the fans view.
        // Other statuses are ignored.
        LiveEventBus.on(AttentionEvent::class.java).observe(this) {
            when (it.followStatus) {
                FollowStatus.UNFOLLOW.status, FollowStatus.FANS_FOLLOWED.status -> {
                    if (isSelfPage) {
                        userHeaderView.updateAttentionView(false)
                    } else {
                        userHeaderView.updateFansView(false)
                    }
                }

                FollowStatus.FOLLOWED.status, FollowStatus.ALL_FOLLOWED.status -> {
                    if (isSelfPage) {
                        userHeaderView.updateAttentionView(true)
                    } else {
                        userHeaderView.updateFansView(true)
                    }
                }
            }
        }

        // Keeps backgroundImage in step with the displayed image, so a later preview shows the new
        // background.
        LiveEventBus.on(UserBackgroundUpdateEvent::class.java).observe(this) {
            backgroundImage = it.backgroundUrl
            ivBg.load(it.backgroundUrl)
        }
    }

    /**
     * Records the pending action in type before anything else. When nobody is logged in, only the
     * login flow starts and handleBiz is not called here.
     */
    internal fun loginVerify(type: LoginVerifyType) {
        this.type = type
        CoroutineScope(Dispatchers.Main).launch {
            if (!UserCenter.isLogin()) {
                UserCenter.startLogin()
            } else {
                handleBiz(type)
            }
        }
    }

    /**
     * CHAT needs a non-null homepageHavanaId and does nothing without it. Types other than CHAT,
     * BLOCK and USER_REPORT are ignored.
     */
    internal fun handleBiz(type: LoginVerifyType) {
        when (type) {
            LoginVerifyType.CHAT -> homepageHavanaId?.let { doChat(it) }

            LoginVerifyType.BLOCK -> showBlockDialog()

            LoginVerifyType.USER_REPORT -> reportUserPost(homepageHavanaId)

            else -> {}
        }
    }

    /**
     * Abnormal accounts get only the abnormal panel. Tabs, adapter data and the header are not
     * built for them.
     */
    internal fun updateProfileView(profilePostInfo: ProfilePostInfo) {
        if (abNormalState(profilePostInfo)) {
            updateAbNormalView(profilePostInfo)
        } else {
            initTab(profilePostInfo)
            updateAdapterData(profilePostInfo)
            updateView(profilePostInfo)
        }
    }

    /**
     * Without a location list, a single posts tab is built. Counts from the top-level info then
     * overwrite the posts and unlocked tabs; other tab types keep their own count. Tabs and
     * adapter must get the same list before the tab layout is bound to the pager.
     */
    private fun initTab(profilePostInfo: ProfilePostInfo) {
        val profileLocationList = if (null != profilePostInfo.location) {
            getLocationList(profilePostInfo)
        } else{
            listOf(
                ProfileLocationInfo(
                    "帖子",
                    ProfileTabType.PROFILE_POST.type,
                    profilePostInfo.postCount
                )
            )
        }

        profileLocationList.forEach { profileLocationInfo ->
            if (profileLocationInfo.tabType == ProfileTabType.PROFILE_POST.type) {
                profileLocationInfo.postCount = profilePostInfo.postCount
            } else if (profileLocationInfo.tabType == ProfileTabType.PROFILE_UNLOCKED.type) {
                //已解锁的帖子用解锁帖子数展示
                profileLocationInfo.postCount = profilePostInfo.paidPostCount
            }
        }

        tabLocation.setTabContentList(profileLocationList)
        fragmentAdapter.setData(profileLocationList)
        tabLocation.setUpWithViewPager2(viewPager)
    }

    /**
     * Copies the location list without its null entries. A null or empty list gives an empty
     * result.
     */
    private fun getLocationList(postInfo: ProfilePostInfo): MutableList<ProfileLocationInfo> {
        val locationList = postInfo.location
        val filteredList: MutableList<ProfileLocationInfo> = mutableListOf()
        locationList?.forEach { locationInfo ->
            locationInfo?.let {
                filteredList.add(it)
            }
        }

        return filteredList
    }

    private fun updateAdapterData(profilePostInfo: ProfilePostInfo) {
        // Copies the top-level counters into the user object, so the header's setData receives
        // them together with the user.
        profilePostInfo.user?.apply {
            isOneself = profilePostInfo.isOneself
            fansCount = profilePostInfo.fansCount
            followCount = profilePostInfo.followCount
            postPraiseCount = profilePostInfo.postPraiseCount
        }
        backgroundImage = profilePostInfo.user?.backgroundImage
        // Only a null background falls back to the default URL here, while previewBackground also
        // treats an empty string as missing.
        val picUrl = backgroundImage ?: DEFAULT_BACKGROUND_URL
        ivBg.load(picUrl)
        ivBg.visible()

        profilePostInfo.user?.let { user ->
            userHeaderView.setData(user)
        }
    }

    /**
     * The title is filled with the nickname stored by abNormalState, or with an empty string when
     * none is known. Blocking runs only when the dismiss listener reports true.
     */
    private fun showBlockDialog() {
        val title = String.format(
            Resource.getString(UiR.string.block_dialog_title),
            if (nickname.isNullOrEmpty()) "" else nickname
        )
        val msg = Resource.getString(UiR.string.block_dialog_content)
        val confirm = Resource.getString(UiR.string.btn_positive_text)
        val cancel = Resource.getString(UiR.string.btn_negative_text)
        val blockDialog = NormalConfirmDialog.newInstance(title, msg, confirm, cancel)
        blockDialog.setContentGravity(Gravity.CENTER)
        blockDialog.setOnDismissListener {
            if (it) {
                launch(Dispatchers.Main) {
                    BlockUserCoroutine(this@ProfilePostActivity).invoke(this)
                }
            }
        }
        blockDialog.show(supportFragmentManager, null)
    }

    /**
     * Does nothing for a null or blank user id. postId is sent as an empty parameter when absent.
     */
    private fun reportUserPost(userId: String?, postId: String? = null) {
        Log.d(TAG, "reportUserPost: $userId $postId")
        if (userId.isNullOrBlank()) return
        // Example: a base ".../report" with userId "u1" and no post gives
        // ".../report?reportUserId=u1&postId=".
        val url = try {
            val uri = Uri.parse(LocalUrlConfig.REPORT_USER_URL)
            val builder = uri.buildUpon()
                .appendQueryParameter("reportUserId", userId)
                .appendQueryParameter(
                    "postId",
                    postId.takeIf { !it.isNullOrEmpty() } ?: ""
                )
            builder.build().toString()
        } catch (e: Exception) {
            // On any parsing failure the unmodified report URL opens instead, without the user id.
            Log.d(TAG, "reportUserPost: ${e.message}")
            LocalUrlConfig.REPORT_USER_URL
        }
        Log.d(TAG, "reportUserPost: $url")
        openWebViewUrl(this, url)
    }

    /**
     * Moves the background up by exactly the collapse distance. An offset of 50 gives a top margin
     * of -50, so it scrolls with the app bar.
     */
    private fun updateBgProfilePost(realOffset: Int) {
        val layoutParams = ivBg.layoutParams as ConstraintLayout.LayoutParams
        layoutParams.topMargin = -realOffset
        ivBg.layoutParams = layoutParams
    }

    private fun registerHeaderPullEvent() {
        // Grows the background with the pull distance. At a density where dp_240 is 240 px, a 120
        // px pull gives a scale of 1 + 120/240 = 1.5. The dragging flag is not read.
        refreshHeader?.onScrollDistanceListener = { scrollDistance, isDragging ->
            val scaleFactor = 1 + scrollDistance / adjustOffsetX
            scaleImageFromTopCenter(ivBg, scaleFactor)
        }
    }

    /**
     * Fills the top bar from the user data and then shows the follow buttons. Nothing in the user
     * block runs when the user is null.
     */
    private fun updateView(profilePostInfo: ProfilePostInfo) {
        profilePostInfo.user?.apply {
            // A blank or null avatar URL falls back to the default avatar. The let block skips
            // loading only if that default is null too.
            val finalAvatarUrl =
                if (avatarUrl.isNullOrBlank()) UserCenter.getDefaultAvatar() else avatarUrl
            finalAvatarUrl?.let {
                ivHeader.load(
                    url = finalAvatarUrl,
                    placeHolder = UiR.drawable.avatar_placeholder,
                    transformation = GlideCircleBorderTransform(
                        Resource.getDimens(UiR.dimen.dp_1),
                        Color.WHITE
                    )
                )
                ivHeader.setOnThrottleClickListener {
                    PhotoPreviewUtil.previewPicture(this@ProfilePostActivity, 0, listOf(finalAvatarUrl), false)
                }
            }
            campusNickName?.let {
                tvNickname.text = it
            }
            tvNickname.applyVipNicknameStyle(vipType)
            // An account whose authentication failed hides the campus name. The name text is still
            // set below but stays hidden.
            if (authStatus == AuthStatus.AUTHENTICATE_FAILED.value) {
                tvCampusName.gone()
            }
            campusName?.let {
                tvCampusName.text = it
            }
            // The more button appears only when isOneself is exactly "false". A null or unparsable
            // value hides it, just as "true" does.
            if (profilePostInfo.isOneself?.toBooleanStrictOrNull() == false) {
                ivPostMore.visible()
            } else {
                ivPostMore.gone()
            }
            // The official mark needs both a non-blank type and an authenticated status; otherwise
            // it is hidden.
            val socialIcon = socialAuthType
            val validIcon =
                !socialIcon.isNullOrBlank() && socialAuthStatus == AuthStatus.AUTHENTICATED.value
            if (!validIcon) {
                ivOfficialAuth.gone()
            } else {
                ivOfficialAuth.visible()
                SocialAuthMarkUtil.setImageConfig(ivOfficialAuth, socialAuthType)
            }
        }

        profilePostInfo.followedStatus?.let {
            updateAttentionView(it)
        }
        // Assigned even when followedStatus is null, which clears the old status and makes
        // requestAttention do nothing.
        lastFollowStatus = profilePostInfo.followedStatus
    }

    /**
     * Shows either the follow group or the followed group, with icon and text matching the status.
     * Statuses outside these five cases leave the buttons unchanged.
     */
    private fun updateAttentionView(status: String) {
        when (status) {
            // An unknown status offers a follow button only to logged-out viewers. Logged-in
            // viewers see neither group.
            FollowStatus.UNKNOWN.status -> {
                if (!UserCenter.isLoginSync()) {
                    clCareAndChat.visible()
                    clCaredAndChat.gone()
                    ivCare.setImageResource(R.drawable.ic_like_add)
                    tvCare.text = Resource.getString(R.string.profile_post_care)
                } else {
                    clCareAndChat.gone()
                    clCaredAndChat.gone()
                }
            }
            FollowStatus.FOLLOWED.status -> {
                clCareAndChat.gone()
                clCaredAndChat.visible()
                ivCared.setImageResource(R.drawable.ic_like_hook)
                tvCared.text = Resource.getString(R.string.profile_post_cared)
            }
            FollowStatus.UNFOLLOW.status -> {
                clCareAndChat.visible()
                clCaredAndChat.gone()
                ivCare.setImageResource(R.drawable.ic_like_add)
                tvCare.text = Resource.getString(R.string.profile_post_care)
            }
            FollowStatus.FANS_FOLLOWED.status -> {
                clCareAndChat.visible()
                clCaredAndChat.gone()
                ivCare.setImageResource(R.drawable.ic_like_add)
                tvCare.text = Resource.getString(R.string.profile_post_care_back)
            }
            FollowStatus.ALL_FOLLOWED.status -> {
                clCareAndChat.gone()
                clCaredAndChat.visible()
                ivCared.setImageResource(R.drawable.ic_care_switch)
                tvCared.text = Resource.getString(R.string.profile_post_care_each_other)
            }
        }
    }

    /**
     * Checks the cases in the same order as abNormalState, and the first match returns. The
     * log-off and banned cases always show the default avatar and hide the more button.
     */
    private fun updateAbNormalView(profilePostInfo: ProfilePostInfo) {
        profilePostInfo.user?.apply {
            // A status of 2 leads to the log-off panel, as the comment below names it.
            if (status?.toIntOrNull() == 2) {
                //用户注销
                smartRefresh.gone()
                clAbnormal.visible()
                ivPostMore.gone()
                ivAvatar.load(
                    url = UserCenter.getDefaultAvatar(),
                    placeHolder = UiR.drawable.avatar_placeholder,
                    transformation = GlideCircleBorderTransform(
                        Resource.getDimens(UiR.dimen.dp_1),
                        Color.WHITE
                    )
                )
                tvName.text = Resource.getString(R.string.user_log_off)
                val postStateView = PostStateView(
                    this@ProfilePostActivity,
                    R.drawable.ic_data_empty,
                    Resource.getString(R.string.no_content),
                    R.drawable.bg_post_abnormal
                )
                flAbnormal.removeAllViews()
                flAbnormal.addView(postStateView)
                return
            }

            // The banned panel has no plain message. Its rich text links to the community rules
            // through toCommunityConvention.
            if (isForbidden?.toBooleanStrictOrNull() == true) {
                //用户被封禁
                smartRefresh.gone()
                clAbnormal.visible()
                ivPostMore.gone()
                ivAvatar.load(
                    url = UserCenter.getDefaultAvatar(),
                    placeHolder = UiR.drawable.avatar_placeholder,
                    transformation = GlideCircleBorderTransform(
                        Resource.getDimens(UiR.dimen.dp_1),
                        Color.WHITE
                    )
                )
                tvName.text = Resource.getString(R.string.user_banned)
                val postStateView = PostStateView(
                    this@ProfilePostActivity,
                    R.drawable.ic_block_status,
                    null,
                    R.drawable.bg_post_abnormal
                )
                postStateView.setOnRichTextClickListener { toCommunityConvention() }
                postStateView.setRichText(
                    Resource.getString(R.string.account_has_been_banned),
                    5,
                    11
                )
                flAbnormal.removeAllViews()
                flAbnormal.addView(postStateView)
                return
            }
            //被拉黑
            if (passiveBlocked?.toBooleanStrictOrNull() == true) {
                // Both block cases hide the follow buttons but still show the real avatar and
                // nickname. The more button stays available so the user can unblock, except on the
                // user's own page.
                smartRefresh.gone()
                clAbnormal.visible()
                ivPostMore.visible()
                clCareAndChat.gone()
                clCaredAndChat.gone()
                if (profilePostInfo.isOneself?.toBooleanStrictOrNull() == true) {
                    ivPostMore.gone()
                } else {
                    ivPostMore.visible()
                }
                val finalAvatarUrl = if (avatarUrl.isNullOrBlank()) {
                    UserCenter.getDefaultAvatar()
                } else {
                    avatarUrl
                }
                finalAvatarUrl?.let {
                    ivAvatar.load(
                        url = it,
                        placeHolder = UiR.drawable.avatar_placeholder,
                        transformation = GlideCircleBorderTransform(
                            Resource.getDimens(UiR.dimen.dp_1),
                            Color.WHITE
                        )
                    )
                }
                campusNickName?.let {
                    tvName.text = it
                }
                val postStateView = PostStateView(
                    this@ProfilePostActivity,
                    R.drawable.ic_block_status,
                    Resource.getString(R.string.be_pulled_black),
                    R.drawable.bg_post_abnormal
                )
                flAbnormal.removeAllViews()
                flAbnormal.addView(postStateView)
                return
            }
            //别人被拉黑
            if (activeBlocked?.toBooleanStrictOrNull() == true) {
                // Same as the previous block case, but with a different message and background
                // drawable.
                smartRefresh.gone()
                clAbnormal.visible()
                ivPostMore.visible()
                clCareAndChat.gone()
                clCaredAndChat.gone()
                if (profilePostInfo.isOneself?.toBooleanStrictOrNull() == true) {
                    ivPostMore.gone()
                } else {
                    ivPostMore.visible()
                }
                val finalAvatarUrl = if (avatarUrl.isNullOrBlank()) {
                    UserCenter.getDefaultAvatar()
                } else {
                    avatarUrl
                }
                finalAvatarUrl?.let {
                    ivAvatar.load(
                        url = it,
                        placeHolder = UiR.drawable.avatar_placeholder,
                        transformation = GlideCircleBorderTransform(
                            Resource.getDimens(UiR.dimen.dp_1),
                            Color.WHITE
                        )
                    )
                }
                campusNickName?.let {
                    tvName.text = it
                }
                val postStateView = PostStateView(
                    this@ProfilePostActivity,
                    R.drawable.ic_block_status,
                    Resource.getString(R.string.pulled_black_other),
                    R.drawable.bg_profile_post_header
                )
                flAbnormal.removeAllViews()
                flAbnormal.addView(postStateView)
                return
            }
        }
    }

    /**
     * Before any check, this records blockStatus and nickname for the more menu and the block
     * dialog, so both are updated even for normal accounts. A null user returns false and keeps
     * the previous values.
     */
    private fun abNormalState(profilePostInfo: ProfilePostInfo): Boolean {
        profilePostInfo.user?.apply {
            blockStatus = activeBlocked?.toBooleanStrictOrNull() ?: false
            nickname = campusNickName
            if (status?.toIntOrNull() == 2) {
                //用户注销
                return true
            }

            if (isForbidden?.toBooleanStrictOrNull() == true) {
                //用户被封禁
                return true
            }
            //被拉黑
            if (passiveBlocked?.toBooleanStrictOrNull() == true) {
                return true
            }
            //别人被拉黑
            if (activeBlocked?.toBooleanStrictOrNull() == true) {
                return true
            }
        }
        return false
    }

    /**
     * Chat uses the decrypted id. A blank result shows a server-error toast and opens no session.
     */
    private fun doChat(havanaId: String) {
        val userId = DecryptUtil.decryptUserId(havanaId)
        if (userId.isNullOrBlank()) {
            ToastUtils.showToast(Resource.getString(UiR.string.common_server_error_toast))
            return
        }
        launch(Dispatchers.Main) {
            Messager.createSession(
                this@ProfilePostActivity,
                userId,
                postInfo = fromPostInfo
            )
        }
    }

    /**
     * After returning from the edit page, reloads the profile once with the no-argument refresh,
     * which shows no loading view.
     */
    override fun onResume() {
        super.onResume()
        BrightnessUtils.restoreLastBrightness(this)

        if (isGotoEditProfile) {
            launch(Dispatchers.Main) {
                pageInfo.reset()
                refresh()
            }
            isGotoEditProfile = false
        }
    }

    /**
     * Hides the loading view and finishes the pull animation only if one is running.
     */
    internal fun stopRefresh() {
        hideLoading()
        if (smartRefresh.isRefreshing) {
            smartRefresh.finishRefresh()
        }
    }

    override fun getStateViewContainer(): ViewGroup? {
        return findViewById(UiR.id.fl_loading)
    }

    /**
     * Shows the first page from cache and then requests fresh data with the loading view.
     */
    override fun startWork() {
        profilePostViewModel.loadFirstPageCache(homepageHavanaId)
        lifecycleScope.launch(Dispatchers.Main) {
            refresh(true)
        }
    }

    /**
     * Same request as refresh(force) without showing the loading view. It always asks for the
     * posts tab type at the current page and cursor.
     */
    internal suspend fun refresh() {
        profilePostViewModel.refreshPost(
            pageInfo.page,
            PAGE_SIZE,
            homepageHavanaId,
            pageInfo.curPageCursor,
            ProfileTabType.PROFILE_POST.type,
        )
    }

    /**
     * Shows the loading view before every request. It is stopped later through stopRefresh once
     * the data arrives.
     */
    override suspend fun refresh(force: Boolean) {
        showLoading()
        profilePostViewModel.refreshPost(
            pageInfo.page,
            PAGE_SIZE,
            homepageHavanaId,
            pageInfo.curPageCursor,
            ProfileTabType.PROFILE_POST.type,
        )
    }

    override fun onDestroy() {
        super.onDestroy()
        userUpdateHandler?.let {
            UserCenter.unregisterUserUpdateHandler(it)
        }
    }

    /**
     * Scales around the drawable's top center, so the image grows downward and to both sides. It
     * returns early when there is no drawable or the view has no size yet.
     */
    private fun scaleImageFromTopCenter(imageView: ImageView, scaleFactor: Float) {
        val drawable = imageView.drawable ?: return

        val imageViewWidth = imageView.width
        val imageViewHeight = imageView.height

        if (imageViewWidth == 0 || imageViewHeight == 0) return

        val drawableWidth = drawable.intrinsicWidth.toFloat()

        val matrix = Matrix().apply {
            setScale(scaleFactor, scaleFactor, drawableWidth / 2, 0f)
        }

        imageView.imageMatrix = matrix
    }

    /**
     * Called with the new follow status. Stores it so the next requestAttention sends the current
     * state.
     */
    override fun updateFollowView(havanaId: String, followStatus: String) {
        updateAttentionView(followStatus)
        lastFollowStatus = followStatus
    }

    /**
     * 帖子数量变化回调
     */
    override fun onPostCountChanged(count: Int) {
        // The bounds check ignores counts for a page index the tab list does not cover. Both the
        // stored tab model and the tab view are updated.
        val currentPosition = viewPager.currentItem
        if (currentPosition < tabLocation.getProfileTabList().size) {
            tabLocation.getProfileTabList()[currentPosition].postCount = count.toString()
            tabLocation.updateTabCount(currentPosition, count)
        }
    }

    /**
     * A fragment hands back fresh profile info. The header is redrawn before the refresh indicator
     * stops.
     */
    override fun onDataUpdated(profilePostInfo: ProfilePostInfo) {
        launch(Dispatchers.Main) {
            updateProfileView(profilePostInfo)
            stopRefresh()
        }
    }
    
    /**
     * Only re-enables paging here; the event is always passed on. Example: a down at (100, 200)
     * and a move to (160, 220) give dx 60 > dy 20, so paging is turned back on.
     */
    override fun dispatchTouchEvent(ev: MotionEvent?): Boolean {
        if (ev == null) return super.dispatchTouchEvent(ev)
        if (ev.action == MotionEvent.ACTION_DOWN) {
            dX = ev.x
            dY = ev.y
        } else if (ev.action == MotionEvent.ACTION_UP) {
            dX = 0f
            dY = 0f
        } else if (ev.action == MotionEvent.ACTION_MOVE) {
            // 横向拖动为主时恢复ViewPager2的手势滑动
            val distanceY = abs(ev.y - dY)
            val distanceX = abs(ev.x - dX)
            if (distanceX > distanceY) {
                viewPager.isUserInputEnabled = true
            }
        }
        return super.dispatchTouchEvent(ev)
    }

    companion object {
        /**
         * Number of posts requested per page in refresh.
         */
        const val PAGE_SIZE = 10
        /**
         * Background shown when the user has none set.
         */
        const val DEFAULT_BACKGROUND_URL =
            "https://img.example/profile/default-background.jpg"
        const val KEY_COMMUNITY_RULE_URL = "community_rule_url"
        const val KEY_POST_SCENE = "postScene"
        const val TAG = "ProfilePostActivity"

        /**
         * A null or blank id or scene is not put in the intent. A blank id therefore opens the
         * signed-in user's own page.
         */
        fun start(context: Context, havanaId: String? = null, postScene: String? = null) {
            val intent = Intent(context, ProfilePostActivity::class.java)
            havanaId?.takeIf { it.isNotBlank() }?.also {
                intent.putExtra("uid", havanaId)
            }

            postScene?.takeIf { it.isNotBlank() }?.also {
                intent.putExtra(KEY_POST_SCENE, postScene)
            }
            context.startActivity(intent)
        }
    }
}
