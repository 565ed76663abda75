package com.tmall.campus.profile.ui

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Color
import android.graphics.Matrix
import android.util.Log
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.scwang.smart.refresh.layout.SmartRefreshLayout
import com.tmall.campus.ad.CampusAd
import com.tmall.campus.ad.enums.AdConfigNode
import com.tmall.campus.ad.enums.AdNode
import com.tmall.campus.ad.takuad.insertad.TakuInsertAdManager
import com.tmall.campus.ad.ubixad.insertad.InsertAdHandler
import com.tmall.campus.baseapi.eventbus.LiveEventBus
import com.tmall.campus.baseschool.bean.CampusInfo
import com.tmall.campus.imageloader.load
import com.tmall.campus.logger.Logger
import com.tmall.campus.messager.Messager
import com.tmall.campus.profile.R
import com.tmall.campus.profile.bean.ProfileFrameworkV2Info
import com.tmall.campus.profile.bean.ProfileRecyclerItem
import com.tmall.campus.profile.mapper.ProfileRecyclerItemMapper
import com.tmall.campus.route.LocalUrlConfig
import com.tmall.campus.route.Router
import com.tmall.campus.route.openWebViewUrl
import com.tmall.campus.ui.base.BaseFragment
import com.tmall.campus.ui.enums.AuthStatus
import com.tmall.campus.ui.enums.BlockEnum
import com.tmall.campus.ui.enums.TabSorted
import com.tmall.campus.ui.event.TabChangeEvent
import com.tmall.campus.ui.gone
import com.tmall.campus.ui.setOnThrottleClickListener
import com.tmall.campus.ui.util.GlideCircleBorderTransform
import com.tmall.campus.ui.util.Resource
import com.tmall.campus.ui.visible
import com.tmall.campus.ui.widget.MainRefreshHeader
import com.tmall.campus.user.UserCenter
import com.tmall.campus.user.biz.UserInfo
import com.tmall.campus.utils.AppInfo
import com.tmall.campus.utils.StatusBarUtil
import com.tmall.campus.utils.extensions.isAlive
import com.tmall.campus.utils.extensions.launch

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

import unnamed.BrightnessUtils

/**
 * 个人中心
 */
class ProfileFragment : BaseFragment() {
    companion object {
        const val TAG: String = "ProfileFragment"
        const val MAX_MSG_COUNT = 99
    }

    val profileViewModel: ProfileViewModel by lazy {
        ViewModelProvider(this).get(ProfileViewModel::class.java)
    }

    val profileRecyclerMapper: ProfileRecyclerItemMapper by lazy {
        ProfileRecyclerItemMapper()
    }

    private lateinit var smartRefresh: SmartRefreshLayout

    private lateinit var rvProfile: RecyclerView

    private lateinit var clMask: ConstraintLayout

    private lateinit var ivHeader: ImageView

    private lateinit var tvNickname: TextView

    private lateinit var clSetting: ConstraintLayout
    private lateinit var ivMemberCode: ImageView
    private lateinit var ivSetting: ImageView
    private lateinit var ivMessage: ImageView

    private var lastUserInfo: UserInfo? = null
    // 标记是否需要在本fragment可见时弹出开通会员弹窗
    private var pendingVipDialogData: ProfileFrameworkV2Info.MemberBenefitNew? = null
    // 标记弹窗是否已经弹出过，避免重复弹窗
    private var isVipDialogShown: Boolean = false

    private lateinit var ivBg: ImageView

    private lateinit var clTopComponent: ConstraintLayout
    private lateinit var ivComponentSetting: ImageView
    private lateinit var ivComponentMemberCode: ImageView
    private lateinit var clMessage: ConstraintLayout
    private lateinit var ivComponentMessage: ImageView
    private lateinit var tvUnreadMessageCount: TextView
    private lateinit var tvComponentUnreadMessageCount: TextView

    private var refreshHeader: MainRefreshHeader? = null
    private var isRefreshHeadDragging = false

    //浮层透明度切换，避免不必要高频率操作View
    private var currentAlpha = false
    private var lastAlpha = false

    private val fixedDis = Resource.getDimens(com.tmall.campus.ui.R.dimen.dp_50) //浮层透明度渐变距离
    private val adjustOffsetX = Resource.getDimens(com.tmall.campus.ui.R.dimen.dp_240) //背景动画偏移量,越大速度越慢

    private var profileAdapter: ProfileAdapter? = null

    override fun getFragmentLayoutId() = R.layout.fragment_profile

    override fun getStateViewContainer(): ViewGroup? {
        return activity?.findViewById(R.id.cl_loading)
    }

    @SuppressLint("ClickableViewAccessibility")
    override fun initView(contentView: View) {
        setLoadingBgColor(android.R.color.transparent)
        smartRefresh = contentView.findViewById(R.id.smart_refresh)
        rvProfile = contentView.findViewById(R.id.rv_profile)
        clMask = contentView.findViewById(R.id.cl_mask)
        ivHeader = contentView.findViewById(R.id.iv_header)
        tvNickname = contentView.findViewById(R.id.tv_nickname)
        clSetting = contentView.findViewById(R.id.cl_setting)
        ivMemberCode = contentView.findViewById(R.id.iv_member_code)
        ivSetting = contentView.findViewById(R.id.iv_setting)
        ivMessage = contentView.findViewById(R.id.iv_message)
        ivBg = contentView.findViewById(R.id.iv_bg)
        clTopComponent = contentView.findViewById(R.id.cl_top_component)
        ivComponentSetting = contentView.findViewById(R.id.iv_component_setting)
        ivComponentMemberCode = contentView.findViewById(R.id.iv_component_member_code)
        clMessage = contentView.findViewById(R.id.cl_message)
        tvUnreadMessageCount = contentView.findViewById(R.id.unread_message_count_tv)
        ivComponentMessage = contentView.findViewById(R.id.iv_component_message)
        tvComponentUnreadMessageCount = contentView.findViewById(R.id.unread_message_count_component_tv)
        activity?.let {
            StatusBarUtil.setStatusBarDarkTheme(it, true)
        }
        initListener()
        initRefreshLayout(contentView.context)
        initRecyclerView(contentView.context)
        registerHeaderPullEvent() // 注册header下滑监听
        registerDataListener()
        registerCampusChangeEvent()
        // 获取未读消息数
        registerUnReadMessageCount()
        updateUserInfo(UserCenter.getUserLiveData().value)
    }

    private fun initListener() {
        clSetting.setOnThrottleClickListener { toSetting() }
        ivComponentSetting.setOnThrottleClickListener { toSetting() }
        // 随滚动渐变浮层，完全不透明时切换顶部组件
        rvProfile.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                super.onScrolled(recyclerView, dx, dy)
                val scrollYDistance = rvProfile.computeVerticalScrollOffset()
                clMask.alpha = scrollYDistance * 1.0f / fixedDis
                currentAlpha = clMask.alpha >= 1.0f
                if (currentAlpha != lastAlpha) {
                    if (currentAlpha) {
                        showTopComponent()
                    } else {
                        hideTopComponent()
                    }
                }
                lastAlpha = currentAlpha
            }
        })
        clMask.setOnClickListener {
        }
        ivMemberCode.setOnThrottleClickListener {
            toMemberCodeTab()
        }
        ivComponentMemberCode.setOnThrottleClickListener {
            toMemberCodeTab()
        }
        clMessage.setOnThrottleClickListener {
             openMessage()
        }
        ivComponentMessage.setOnThrottleClickListener {
            openMessage()
        }
    }

    fun openMessage() {
        Logger.viewClick(getPageName(), BlockEnum.MESSAGE_BUTTON.block)
        activity?.let {
            Messager.openMessager(it, "Page_Mine")
        }
    }

    private fun registerUnReadMessageCount() {
        Messager.unReadMessageCount.observe(this) { count ->
            showCount(tvUnreadMessageCount, count)
            showCount(tvComponentUnreadMessageCount, count)
        }
    }

    fun showCount(textView: TextView, count: Int) {
        if (count == 0) {
            textView.gone()
        } else {
            if (count in 1..9) {
                textView.background = Resource.getDrawable(com.tmall.campus.ui.R.drawable.bg_circle_tab_badge)
            } else {
                textView.background = Resource.getDrawable(com.tmall.campus.ui.R.drawable.bg_tab_badge)
            }
            textView.text = if (count > MAX_MSG_COUNT) "99+" else count.toString()
            textView.visible()
        }
    }

    fun showTopComponent() {
        clSetting.gone()
        ivMemberCode.gone()
        clMessage.gone()
        clTopComponent.visible()
    }

    fun hideTopComponent() {
        clSetting.visible()
        ivMemberCode.visible()
        clMessage.visible()
        clTopComponent.gone()
    }

    fun toSetting() {
        activity?.let {
            SettingsActivity.start(it)
        }
    }

    fun toMemberCodeTab() {
        activity?.let {
            Router.navigation(it, LocalUrlConfig.getMainTabPath("membercode"))
        }
    }

    fun initRefreshLayout(context: Context) {
        refreshHeader = MainRefreshHeader(context).apply {
            setRefreshPagPath("assets://pag/profile_refresh.pag")
        }
        smartRefresh.setRefreshHeader(refreshHeader!!)
        smartRefresh.setOnRefreshListener {
            launch(Dispatchers.Main) {
                refresh(true)
            }
        }
    }

    private fun toEditUserInfo() {
        openWebViewUrl(LocalUrlConfig.STUDENT_EDIT_INFO_URL)
    }

    fun toStudentAuthenticate(): Boolean {
        // 学生认证
        if (UserCenter.studentAuthStatus == AuthStatus.AUTHENTICATED.value) {
            return true
        }
        // 认证身份
        if ((UserCenter.studentAuthStatus == AuthStatus.NOT_AUTHENTICATE.value
                        || UserCenter.studentAuthStatus == AuthStatus.AUTHENTICATE_FAILED.value)
                && (UserCenter.seniorStudentAuthStatus == AuthStatus.NOT_AUTHENTICATE.value
                        || UserCenter.seniorStudentAuthStatus == AuthStatus.AUTHENTICATE_FAILED.value)
        ) {
            identitySelect()
            return false
        }
        when {
            UserCenter.seniorStudentAuthStatus == AuthStatus.AUTHENTICATED.value -> {
                openWebViewUrl(LocalUrlConfig.STUDENT_AUTHENTICATE_URL)
            }
            UserCenter.studentAuthStatus == AuthStatus.AUTH_EXPIRE.value ||
                    UserCenter.seniorStudentAuthStatus == AuthStatus.AUTH_EXPIRE.value -> {
                openWebViewUrl(LocalUrlConfig.STUDENT_AUTHENTICATE_URL)
            }
            UserCenter.studentAuthStatus == AuthStatus.UNDER_REVIEW.value -> {
                openWebViewUrl(LocalUrlConfig.STUDENT_AUTHENTICATE_URL)
            }
            UserCenter.seniorStudentAuthStatus == AuthStatus.UNDER_REVIEW.value -> {
                openWebViewUrl(LocalUrlConfig.SENIOR_CERTIFICATION_URL)
            }
            else -> {
                identitySelect()
            }
        }
        return false
    }

    fun identitySelect() {
        IdentitySelectionDialogFragment.create(parentFragmentManager).apply {
            this.setOnIdentitySelectedListener {
                dismiss()
            }
            this.show()
        }
    }

    private fun registerDataListener() {
        profileViewModel.onRefreshStart = {
            showLoading()
        }
        profileViewModel.profileFrameworkInfo.observe(this) { response ->
            launch(Dispatchers.Main) {
                stopRefresh()
                val info = response?.data ?: return@launch
                updateProfileView(profileRecyclerMapper.transform(info), info.socialInfo)
                showGetVipDialogWhenFragmentAppear(info.memberBenefitNew)
            }
        }
        UserCenter.getUserLiveData().observe(this) { data ->
            Log.d(TAG, "registerDataListener: $data lastUserInfo: ${lastUserInfo.toString()}")
            if (data == null) {
                stopRefresh()
                // 清空头部数据
                profileAdapter?.setHeaderData(null)
                lastUserInfo = null
                isVipDialogShown = false
            } else {
                // refresh reloads the user, which posts it here again: only a changed user refreshes
                val changed = data != lastUserInfo
                lastUserInfo = data
                launch(Dispatchers.Main) {
                    updateUserInfo(data)
                    if (changed) refresh(true)
                }
            }
        }

        LiveEventBus.on(TabChangeEvent::class.java).observe(this) { e ->
            if (e.sorted == TabSorted.PROFILE.sorted) {
                activity?.let { activity ->
                    showInsertAd(activity)
                }
                // 尝试弹出待处理的会员弹窗
                tryShowPendingVipDialog()
            }
        }
    }

    /**
     * 初始化列表
     */
    private fun initRecyclerView(context: Context) {
        profileAdapter = ProfileAdapter(context, this).apply {
            this.setOnEditUserInfoClickListener {
                toEditUserInfo()
            }
            this.setOnStudentAuthClickListener {
                toStudentAuthenticate()
            }
            this.setToProfilePostClickListener { Router.navigation(context, com.tmall.campus.route.RoutePath.PROFILE_POST) }
            this.setOnProfileBannerItemClick { url -> Router.navigation(context, url) }
            this.setOnModuleClickListener { url -> Router.navigation(context, url) }
            this.setOnToolsClickListener { url -> Router.navigation(context, url) }
            this.setOnOrderClickListener { url -> Router.navigation(context, url) }
            this.setOnViewAllOrderClickListener { url -> Router.navigation(context, url) }
            this.setOnSaveMoneyClickListener { url -> Router.navigation(context, url) }
            this.setOnViewMoreClickListener { url -> Router.navigation(context, url) }
            this.setOnMemberItemClickListener { url -> Router.navigation(context, url) }
        }
        try {
            rvProfile.layoutManager = object : LinearLayoutManager(context) {}
            rvProfile.adapter = profileAdapter
            rvProfile.addOnScrollListener(object : RecyclerView.OnScrollListener() {
                override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                    super.onScrolled(recyclerView, dx, dy)
                    // 总滚动距离，顶部==0
                    val totalScrolledDistance = rvProfile.computeVerticalScrollOffset()
                    updateBgProductBanner(totalScrolledDistance)
                }
            })
        } catch (ex: Exception) {
            ex.printStackTrace()
        }
    }

    private fun updateBgProductBanner(totalScrolledDistance: Int) {
        // 正在下拉的时候，不处理背景滚动
        if (isRefreshHeadDragging) {
            return
        }
        // 背景跟随列表上下滚动
        val params = ivBg.layoutParams as ConstraintLayout.LayoutParams
        params.topMargin = -totalScrolledDistance
        ivBg.layoutParams = params
    }

    private fun registerHeaderPullEvent() {
        refreshHeader?.onScrollDistanceListener = { offset, _ ->
            isRefreshHeadDragging = offset != 0
            val scaleFactor = 1 + offset / adjustOffsetX
            scaleImageFromTopCenter(ivBg, scaleFactor)
        }
    }

    private fun scaleImageFromTopCenter(imageView: ImageView, scaleFactor: Float) {
        val drawable = imageView.drawable ?: return
        if (imageView.width == 0 || imageView.height == 0) return
        val imageWidth = drawable.intrinsicWidth
        val matrix = Matrix()
        matrix.setScale(scaleFactor, scaleFactor, imageWidth / 2f, 0f)
        imageView.imageMatrix = matrix
        imageView.scaleType = ImageView.ScaleType.MATRIX
    }

    fun updateUserInfo(userInfo: UserInfo?) {
        if (userInfo != null) {
            (if (userInfo.avatarUrl.isNullOrBlank()) UserCenter.getDefaultAvatar() else userInfo.avatarUrl)?.let { url ->
                ivHeader.load(
                    url = url,
                    placeHolder = com.tmall.campus.ui.R.drawable.avatar_placeholder,
                    transformation = GlideCircleBorderTransform(
                        Resource.getDimens(com.tmall.campus.ui.R.dimen.dp_1),
                        Color.WHITE
                    )
                )
            }
            tvNickname.text = userInfo.campusNickName ?: userInfo.midNickName
            updateProfileIcon(userInfo)
        }
    }

    /**
     * 根据会员及认证状态更新顶部背景、图标和状态栏
     */
    fun updateProfileIcon(userInfo: UserInfo?) {
        val memberInfo = userInfo?.memberInfo
        val isValidMember = memberInfo != null && (memberInfo.expired == false)
        if (isValidMember && memberInfo?.cardType == "PREMIUM") {
            ivBg.setImageResource(R.drawable.bg_paid_svip)
            ivMemberCode.setImageResource(R.drawable.ic_member_code_svip)
            ivSetting.setImageResource(R.drawable.ic_white_setting)
            ivMessage.setImageResource(R.drawable.ic_white_message)
            activity?.let {
                StatusBarUtil.setStatusBarDarkTheme(it, false)
            }
        } else if (isValidMember && memberInfo?.cardType == "BASIC") {
            ivBg.setImageResource(R.drawable.bg_paid_vip)
            ivMemberCode.setImageResource(R.drawable.ic_member_code_vip)
            ivSetting.setImageResource(R.drawable.ic_white_setting)
            ivMessage.setImageResource(R.drawable.ic_white_message)
            activity?.let {
                StatusBarUtil.setStatusBarDarkTheme(it, false)
            }
        } else if (userInfo != null && userInfo.isStudentOrSeniorAuthed()) {
            ivBg.setImageResource(R.drawable.bg_student_member)
            ivMemberCode.setImageResource(R.drawable.ic_member_code_authed)
            ivSetting.setImageResource(R.drawable.ic_black_setting)
            ivMessage.setImageResource(R.drawable.ic_black_message)
            activity?.let {
                StatusBarUtil.setStatusBarDarkTheme(it, true)
            }
        } else {
            ivBg.setImageResource(R.drawable.bg_mengxin_member)
            ivMemberCode.setImageResource(R.drawable.ic_member_code_unauth)
            ivSetting.setImageResource(R.drawable.ic_black_setting)
            ivMessage.setImageResource(R.drawable.ic_black_message)
            activity?.let {
                StatusBarUtil.setStatusBarDarkTheme(it, true)
            }
        }
    }

    /**
     * 切换校区，刷新页面
     */
    private fun registerCampusChangeEvent() {
        LiveEventBus.on(CampusInfo::class.java).observe(this) {
            launch(Dispatchers.Main) {
                refresh(true)
            }
        }
    }

    override fun onResume() {
        super.onResume()
        activity?.let { activity ->
            BrightnessUtils.restoreLastBrightness(activity)
            showInsertAdCache(activity)
            updateStatusBarByVipState()
        }
        view?.post {
            tryShowPendingVipDialog()
        }
    }

    fun updateStatusBarByVipState() {
        val memberInfo = lastUserInfo?.memberInfo
        // 有效的 PREMIUM 和 BASIC 会员关闭深色状态栏，其他情况都开启深色状态栏
        val isVipStatus = memberInfo != null &&
                memberInfo.expired == false &&
                (memberInfo.cardType == "PREMIUM" || memberInfo.cardType == "BASIC")
        activity?.let {
            StatusBarUtil.setStatusBarDarkTheme(it, !isVipStatus)
        }
    }

    fun showInsertAd(context: Context) {
        launch(Dispatchers.Main) {
            if (!AppInfo.peekIsFirstLaunch() && !InsertAdHandler.getProfileShowState()) {
                // 优先展示广告节点配置的插屏
                val adid = CampusAd.getAdid(AdNode.MINEINSERT.node)
                if (!adid.isNullOrBlank()) {
                    activity?.let { activity ->
                        CampusAd.show(
                            activity,
                            null,
                            adid,
                            null,
                            activity.supportFragmentManager
                        )
                    }
                    InsertAdHandler.recordProfileInsertAd()
                    return@launch
                }
                // 其次使用程序化插屏
                val tuokeAdid = CampusAd.getAdid(programNode = AdConfigNode.MINEINSERT.programNode)
                if (!tuokeAdid.isNullOrBlank()) {
                    withContext(Dispatchers.IO) {
                        TakuInsertAdManager.loadInsertAd(context, AdConfigNode.MINEINSERT.programNode)
                    }
                    withContext(Dispatchers.Main) {
                        showInsertAdCache(context)
                    }
                }
            }
        }
    }

    fun showInsertAdCache(context: Context) {
        if (!showAdSuccess && InsertAdHandler.getCurrentItem() == TabSorted.PROFILE.sorted) {
            if (TakuInsertAdManager.getInsertAdCache().containsKey(AdConfigNode.MINEINSERT.programNode)) {
                TakuInsertAdManager.showInsertAdCache(AdConfigNode.MINEINSERT.programNode, context)
                showAdSuccess = true
            }
        }
    }

    /**
     * 缓存的插屏广告是否已展示
     */
    private var showAdSuccess = false

    override fun getPageName(): String {
        return "Page_Mine"
    }

    /**
     * 在Fragment appear时尝试显示开通会员弹窗
     *
     * @param memberBenefitNew 会员权益数据
     */
    fun showGetVipDialogWhenFragmentAppear(memberBenefitNew: ProfileFrameworkV2Info.MemberBenefitNew?) {
        memberBenefitNew?.let { benefit ->
            val memberInfo = benefit.memberInfo
            if (memberInfo != null && memberInfo.cardType != null && GetVipDialog.shouldShow(memberInfo.cardType, memberInfo.expired)) {
                pendingVipDialogData = benefit
                tryShowPendingVipDialog()
            }
        }
    }

    /**
     * 尝试显示待处理的开通会员弹窗
     */
    fun tryShowPendingVipDialog() {
        // 检查页面状态
        if (isVipDialogShown || !isAlive()) {
            return
        }
        // 状态已保存或弹窗已存在时不显示
        if (parentFragmentManager.isStateSaved) {
            return
        }
        if (parentFragmentManager.findFragmentByTag("GetVipDialog") != null) {
            return
        }
        // 仅在当前处于个人中心 tab 时显示
        if (InsertAdHandler.getCurrentItem() != TabSorted.PROFILE.sorted) {
            return
        }
        // 检查是否有待显示的弹窗
        val benefitData = pendingVipDialogData ?: return
        val memberInfo = benefitData.memberInfo ?: return
        // 获取卡类型
        val cardType = memberInfo.cardType ?: return
        // 检查是否应该显示弹窗
        if (!GetVipDialog.shouldShow(cardType, memberInfo.expired)) {
            return
        }

        // 清空待显示状态
        pendingVipDialogData = null
        // 显示弹窗
        val dialog = GetVipDialog.newInstance(cardType, memberInfo.expireTime).apply {
            onVipBgBottomClickListener = {
                dismiss()
            }
        }
        dialog.show(parentFragmentManager, "GetVipDialog")
        isVipDialogShown = true
    }

    /**
     * 停止刷新
     */
    internal fun stopRefresh() {
        this@ProfileFragment.hideLoading()
        if (smartRefresh.isRefreshing) {
            smartRefresh.finishRefresh()
        }
    }

    /**
     * 根据FrameworkInfo信息刷新Fragment内容
     *
     * @param data 数据源
     */
    fun updateProfileView(data: List<ProfileRecyclerItem>?, socialInfo: ProfileFrameworkV2Info.SocialInfo?) {
        profileAdapter?.setSocialInfo(socialInfo)
        profileAdapter?.setData(data ?: emptyList())
    }

    override suspend fun refresh(force: Boolean) {
        profileViewModel.refreshProfileFragment()
    }

    override fun startWork() {
        lifecycleScope.launch(Dispatchers.Main) {
            showLoading()
            profileViewModel.loadProfilePageFrameworkInfoCache()
            refresh(true)
        }
    }
}
