/*
 * Shows the user's member payment code as a barcode and a QR code, with payment entry points and
 * store or VIP styling around it. Once the account's Taobao binding is seen on the user LiveData,
 * the fragment loads the code and the quick-pay ability in parallel and then subscribes once to
 * the view model's LiveData. Each code update redraws both images, raises screen brightness,
 * blocks screenshots, starts order polling and schedules a one-shot timer for the next refresh.
 * isMemberCodeShowing is the shared flag that onResume, onPause and the brightness and screenshot
 * helpers consult, so the code screen settings apply only while a code is actually on screen.
 * Pay-ability and store-member data drive which quick-pay, union-pay and paid-member sections are
 * visible.
 */
package com.tmall.campus.members

import android.annotation.SuppressLint
import android.graphics.Bitmap
import android.graphics.Color
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.widget.LinearLayoutCompat
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.fragment.app.FragmentManager
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.lifecycleScope
import com.alibaba.fastjson.JSON
import com.didi.drouter.api.DRouter
import com.google.zxing.BarcodeFormat
import com.tmall.campus.ad.CampusAd
import com.tmall.campus.ad.enums.AdConfigNode
import com.tmall.campus.ad.enums.AdNode
import com.tmall.campus.ad.ubixad.utils.ProgramConfigUtils
import com.tmall.campus.baseapi.eventbus.LiveEventBus
import com.tmall.campus.baseschool.CampusChangeEvent
import com.tmall.campus.configcenter.ConfigUtils
import com.tmall.campus.imageloader.load
import com.tmall.campus.logger.Logger
import com.tmall.campus.members.code.MemberInfo
import com.tmall.campus.members.orderstatus.OrderProcessor
import com.tmall.campus.members.paymethod.PayMethodDialog
import com.tmall.campus.members.paymethod.PayMethodInfo
import com.tmall.campus.members.quickpay.PayAbilityInfo
import com.tmall.campus.members.unionpay.SignStatusChangeEvent
import com.tmall.campus.members.unionpay.UnionPayProcessor
import com.tmall.campus.route.IConfigProvider
import com.tmall.campus.route.openPage
import com.tmall.campus.route.openWebViewUrl
import com.tmall.campus.ui.gone
import com.tmall.campus.ui.invisible
import com.tmall.campus.ui.setOnThrottleClickListener
import com.tmall.campus.ui.visible
import com.tmall.campus.ui.base.BaseFragment
import com.tmall.campus.ui.enums.BlockEnum
import com.tmall.campus.ui.util.Resource
import com.tmall.campus.ui.util.UTDataUtil
import com.tmall.campus.ui.widget.dialog.ConfirmDialog
import com.tmall.campus.ui.widget.dialog.FullScreenLoadingDialogFragment
import com.tmall.campus.ui.widget.dialog.ProtocolConfirmDialog
import com.tmall.campus.user.UserCenter
import com.tmall.campus.user.biz.UserInfo
import com.tmall.campus.utils.AppInfo
import com.tmall.campus.utils.DeepLinkUtils
import com.tmall.campus.utils.DeviceUtils
import com.tmall.campus.utils.InstallAppUtil
import com.tmall.campus.utils.StatusBarUtil
import com.tmall.campus.utils.ToastUtils
import com.tmall.campus.utils.extensions.isAlive
import com.tmall.campus.utils.extensions.launch
import com.tmall.campus.utils.kv.ConfigKVPreferences
import com.tmall.campus.webview.event.StandardEventDispatcher
import java.util.HashMap
import java.util.Timer
import java.util.TimerTask
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.withContext
import unnamed.BrightnessUtils

class MembersFragment : BaseFragment(), View.OnClickListener {

    /**
     * Scoped to this fragment through ViewModelProvider(this) and created on first access, so
     * every method here shares one MemberViewModel instance.
     */
    val viewModel by lazy {
        ViewModelProvider(this).get(MemberViewModel::class.java)
    }

    lateinit var bindTBTv: View
    lateinit var tbBindGuideView: View
    lateinit var clTitle: ConstraintLayout
    lateinit var tvTitle: TextView
    lateinit var clStoreInfo: ConstraintLayout
    lateinit var clRoot: ConstraintLayout
    lateinit var tvStoreName: TextView
    lateinit var codeContainer: View
    lateinit var qrCodeIv: ImageView
    lateinit var barCodeIv: ImageView
    lateinit var errorContainer: View
    lateinit var refreshBtn: TextView
    lateinit var llUseTips: LinearLayout
    lateinit var ivDiscountTip: ImageView
    lateinit var llPayGuide: LinearLayoutCompat
    lateinit var ivBg: ImageView
    lateinit var quickPayLineView: View
    lateinit var quickPayContainer: View
    lateinit var unionPayContainer: View
    lateinit var quickPayIv: ImageView
    lateinit var unionPayIv: ImageView
    lateinit var quickPayTitleTv: TextView
    lateinit var unionPayTitleTv: TextView
    lateinit var quickPaySubtitleTv: TextView
    lateinit var unionPayActionBtn: TextView
    lateinit var quickPayActionBtn: TextView
    lateinit var quickPayTipsTv: TextView
    lateinit var memberCodeTitleTv: TextView
    lateinit var badgeTv: TextView
    lateinit var paySettingBtn: TextView
    lateinit var vipTitleContainer: View
    lateinit var ivVipTitleBg: ImageView
    lateinit var ivVipBadge: ImageView
    lateinit var tvVipTitle: TextView
    lateinit var adContainer: ViewGroup
    lateinit var statusBar: View
    lateinit var ivBack: ImageView
    lateinit var clOpenGuide: ConstraintLayout
    lateinit var flOpenHotArea: FrameLayout
    /**
     * Set once the NFC store-id event has been logged, so reportChannel logs it at most once per
     * fragment instance.
     */
    var isChannelReported = false
    /**
     * Read from the "channel" argument in initView; reportChannel only acts when it equals "nfc".
     */
    var channel: String? = null
    /**
     * 初始化支付渠道
     */
    var payChannelList: MutableList<MemberInfo.PayChannelInfo>? = null

    /**
     * 最后显示出来的支付渠道
     */
    var lastPayChannel: List<MemberInfo.PayChannelInfo>? = null

    /**
     * True only between a successful showMemberCode and the next showMemberCodeError. Volatile
     * makes writes visible across threads; showMemberCode runs partly on the IO dispatcher.
     */
    @Volatile
    var isMemberCodeShowing = false

    /**
     * Both are replaced on each subscribeRefreshTask call, because a cancelled java.util.Timer or
     * TimerTask cannot be scheduled again.
     */
    var refreshTimer: Timer? = null
    var refreshTask: TimerTask? = null

    /**
     * Holds the last loading dialog shown, so dismissFullScreenLoading can close it; each show
     * creates a new instance.
     */
    var fullScreenLoadingDialog: FullScreenLoadingDialogFragment? = null

    /**
     * Kept so a second tap does not open a duplicate list, and so the old dialog can be dismissed
     * before a new one replaces it.
     */
    var payMethodListDialog: PayMethodDialog? = null
    /**
     * Filled from the store info in updateMemberStatus; openPaidMember does nothing while it is
     * null.
     */
    var openPaidMemberUrl: String? = null
    /**
     * Guards registerLiveDataObservables, which loadMemberCodeInfo calls on every bound-user
     * emission, so observers and listeners are added only once.
     */
    private var isObservablesRegistered = false

    override fun getFragmentLayoutId(): Int {
        return R.layout.fragment_members
    }

    override fun initView(contentView: View) {
        // Any non-null value, false included, makes handleBackBtn show the back arrow; only a
        // missing argument leaves it hidden.
        val show = arguments?.getBoolean(KEY_SHOW_BACK_ARROW)
        channel = arguments?.getString("channel")
        codeContainer = contentView.findViewById(R.id.member_code_container)
        bindTBTv = contentView.findViewById(R.id.bind_tb_tv)
        tbBindGuideView = contentView.findViewById(R.id.tb_bind_guide_container)
        qrCodeIv = contentView.findViewById(R.id.qr_code_iv)
        barCodeIv = contentView.findViewById(R.id.bar_code_iv)
        errorContainer = contentView.findViewById(R.id.refresh_fail_container)
        refreshBtn = contentView.findViewById(R.id.refresh_btn)
        llUseTips = contentView.findViewById(R.id.ll_use_tips)
        ivDiscountTip = contentView.findViewById(R.id.iv_discount_tip)
        llPayGuide = contentView.findViewById(R.id.ll_pay_guide)
        ivBg = contentView.findViewById(R.id.iv_bg)
        quickPayLineView = contentView.findViewById(R.id.pay_line_view)
        quickPayContainer = contentView.findViewById(R.id.quick_pay_container)
        memberCodeTitleTv = contentView.findViewById(R.id.member_code_title_tv)
        quickPayIv = contentView.findViewById(R.id.quick_pay_iv)
        quickPayTitleTv = contentView.findViewById(R.id.quick_pay_title_tv)
        quickPaySubtitleTv = contentView.findViewById(R.id.quick_pay_subtitle_tv)
        quickPayActionBtn = contentView.findViewById(R.id.quick_pay_action_btn)
        quickPayTipsTv = contentView.findViewById(R.id.quick_pay_tip_tv)
        badgeTv = contentView.findViewById(R.id.badge_tv)
        unionPayContainer = contentView.findViewById(R.id.union_pay_container)
        unionPayIv = contentView.findViewById(R.id.union_pay_iv)
        unionPayTitleTv = contentView.findViewById(R.id.union_pay_title_tv)
        unionPayActionBtn = contentView.findViewById(R.id.union_pay_action_btn)
        paySettingBtn = contentView.findViewById(R.id.pay_settings_btn)
        vipTitleContainer = contentView.findViewById(R.id.vip_title_container)
        ivVipTitleBg = contentView.findViewById(R.id.iv_vip_title_bg)
        ivVipBadge = contentView.findViewById(R.id.iv_vip_badge)
        tvVipTitle = contentView.findViewById(R.id.tv_vip_title)
        adContainer = contentView.findViewById(R.id.ad_container)
        statusBar = contentView.findViewById(R.id.status_bar_placeholder)
        ivBack = contentView.findViewById(R.id.iv_back)
        clOpenGuide = contentView.findViewById(R.id.cl_open_guide)
        flOpenHotArea = contentView.findViewById(R.id.fl_open_hot_area)
        clTitle = contentView.findViewById(R.id.title_bar)
        tvTitle = contentView.findViewById(R.id.title_tv)
        clStoreInfo = contentView.findViewById(R.id.cl_store_info)
        clRoot = contentView.findViewById(R.id.cl_root)
        tvStoreName = contentView.findViewById(R.id.tv_store_name)

        // Caps the store info row at the screen width minus dp_70, so a long store name cannot
        // push it past the edge.
        clStoreInfo.maxWidth = DeviceUtils.getScreenWidth() - Resource.getDimens(R.dimen.dp_70).toInt()
        // Background precedence: a configured picture URL wins, then SVIP, then VIP; otherwise the
        // background image is hidden. Only the SVIP and VIP branches switch to the white back
        // icon, white title and light status bar icons.
        val memberCodePicUrl = ConfigKVPreferences.getString("memberCodePicUrl", "")
        if (!memberCodePicUrl.isNullOrBlank()) {
            ivBg.visible()
            ivBg.load(memberCodePicUrl)
            statusBar.background = null
            clTitle.background = null
        } else if (UserCenter.isSVip()) {
            ivBg.visible()
            ivBg.setImageResource(R.drawable.bg_member_svip)
            statusBar.background = null
            clTitle.background = null
            ivBack.setImageResource(R.drawable.ic_back_white)
            tvTitle.setTextColor(Resource.getColor(R.color.white))
            activity?.run { StatusBarUtil.setStatusBarDarkTheme(this, false) }
        } else if (UserCenter.isVip()) {
            ivBg.visible()
            ivBg.setImageResource(R.drawable.bg_member_vip)
            statusBar.background = null
            clTitle.background = null
            ivBack.setImageResource(R.drawable.ic_back_white)
            tvTitle.setTextColor(Resource.getColor(R.color.white))
            activity?.run { StatusBarUtil.setStatusBarDarkTheme(this, false) }
        } else {
            ivBg.gone()
        }
        flOpenHotArea.setOnClickListener(this)
        bindTBTv.setOnClickListener(this)
        llUseTips.setOnClickListener(this)

        // processPayAbility later gives this button its own throttled listener that starts the
        // union pay activation flow.
        unionPayActionBtn.setOnClickListener(this)
        ivBack.setOnClickListener(this)

        handleBackBtn(show)
        // The two default channels are drawn right away, before any member data arrives;
        // lastPayChannel records them so updatePayChannelView can tell whether a rebuild is
        // needed.
        initPayChannelData()
        lastPayChannel = payChannelList
        lastPayChannel?.run { addPayChannelView(this) }
    }

    override fun initData() {
        super.initData()
        // The provider is looked up through DRouter; when no implementation is registered, service
        // is null and the config call is skipped.
        val configProvider =
            DRouter.build(IConfigProvider::class.java).service
        configProvider?.getGrandPromotionConfig()
    }

    /**
     * Always builds a fresh list with WeChat Pay first and Alipay second. The icon field holds a
     * drawable resource id as a string, and the jump URLs come from remote config with "" as
     * default. Calling it again discards channels appended earlier, which is what
     * updatePayChannelView relies on.
     */
    fun initPayChannelData() {
        payChannelList = mutableListOf(
            MemberInfo.PayChannelInfo(
                R.drawable.ic_wx_pay.toString(),
                Resource.getString(R.string.member_code_wx_pay),
                Resource.getString(R.string.member_code_pay_tip),
                Resource.getString(R.string.member_code_wxpay_error),
                ConfigUtils.readStringConfig(CONFIG_WXPAY_DEEPLINK, ""),
                null
            ),
            MemberInfo.PayChannelInfo(
                R.drawable.ic_ali_pay.toString(),
                Resource.getString(R.string.member_code_ali_pay),
                Resource.getString(R.string.member_code_pay_tip),
                Resource.getString(R.string.member_code_alipay_error),
                ConfigUtils.readStringConfig(CONFIG_ALIPAY_DEEPLINK, ""),
                null
            )
        )
    }

    fun handleBackBtn(show: Boolean?) {
        show ?: return
        ivBack.visible()
    }

    override fun startWork() {
        super.startWork()
        observeTaoBaoBindStatus()
        // The loading start and end events let other components show or hide this fragment's
        // loading state; both observers are tied to the fragment lifecycle.
        LiveEventBus.on(LoadingStartEvent::class.java).observe(this) {
            showLoading()
        }
        LiveEventBus.on(LoadingEndEvent::class.java).observe(this) {
            hideLoading()
        }
    }

    override fun onResume() {
        super.onResume()
        // Brightness, screenshot blocking and polling are reapplied on each resume and undone in
        // onPause. The member info query and polling restart only while a code is showing.
        updateScreenBrightness()
        forbiddenScreenshot()
        if (isMemberCodeShowing) {
            queryPaidMemberInfo()
            OrderProcessor.startPoll(lifecycleScope)
        }
    }

    override fun onPause() {
        super.onPause()
        // Undoes onResume unconditionally: restores the last saved brightness, allows screenshots
        // again and pauses order polling.
        BrightnessUtils.restoreLastBrightness(requireActivity())
        DeviceUtils.resumeScreenshot(activity)
        OrderProcessor.pausePoll()
    }

    fun forbiddenScreenshot() {
        // Both conditions are required: showMemberCode can finish while the page is paused, and
        // onResume calls this again once it resumes.
        if (isMemberCodeShowing && isResumed) {
            DeviceUtils.forbiddenScreenshot(activity)
        }
    }

    override fun getPageName(): String {
        return "Page_MemberCode"
    }

    fun queryPaidMemberInfo() {
        launch {
            viewModel.queryPaidMemberInfo()
        }
    }

    //展示会员码时调高屏幕亮度
    fun updateScreenBrightness() {
        // The brightness value is the companion's CODE_SCREEN_BRIGHTNESS; the previous level is
        // restored through BrightnessUtils in onPause.
        if (isMemberCodeShowing && isResumed) {
            BrightnessUtils.updateScreenBrightness(requireActivity(), CODE_SCREEN_BRIGHTNESS)
        }
    }

    //监听淘宝绑定的状态
    fun observeTaoBaoBindStatus() {
        UserCenter.getUserLiveData().observe(this) {
            updateUserBind(it)
        }
    }

    fun updateUserBind(userInfo: UserInfo?) {
        // A user counts as bound only when a Taobao nickname is present; a null user, missing
        // taobaoInfo or missing nickname all fall through to the bind guide.
        if (userInfo != null && userInfo.taobaoInfo != null && userInfo.taobaoInfo?.taoBaoNickName != null) {
            tbBindGuideView.gone()
            // Runs on every bound emission of the user LiveData, so a changed user refreshes the
            // code again.
            loadMemberCodeInfo()
            return //有加载任务则不需要继续显示bindView
        }
        showBindView()
    }

    fun showBindView() {
        tbBindGuideView.visible()
        errorContainer.gone()
        codeContainer.invisible()
        // Stops the refresh timer so no automatic refresh runs while the account is unbound, and
        // hides the discount picture and pay guide.
        clearTimer()
        showRefreshUI(null, false)
    }

    fun loadMemberCodeInfo() = launch(Dispatchers.Main) {
        // The loading view is shown only on a first load; when a code is already visible the
        // refresh happens behind it.
        if (!isMemberCodeShowing) {
            showLoading()
        }
        // Code refresh and pay ability are fetched concurrently on IO; loading is hidden only
        // after both have finished.
        val codeResultFromRemoteTask =
            async(Dispatchers.IO) { viewModel.refresh(false) }
        val abilityTask = async(Dispatchers.IO) {
            viewModel.getPayAbility()
        }
        codeResultFromRemoteTask.await()
        abilityTask.await()
        hideLoading()
        // Observers attach after the first fetch completes. LiveData delivers its current value to
        // a new observer, so the data just loaded still reaches processMemberInfo and
        // processPayAbility.
        registerLiveDataObservables()
    }

    /**
     * 注册一堆livedata，ability和code都需要刷新livedata
     */
    fun registerLiveDataObservables() {
        if (isObservablesRegistered) return
        isObservablesRegistered = true
        // Each member info update redraws the code and the payment channel rows.
        viewModel.memberInfo.observe(this) {
            processMemberInfo(it)
            updatePayChannelView(it)
        }
        viewModel.payAbilityInfo.observe(this) {
            processPayAbility(it)
        }
        // A union pay signing change re-fetches pay ability, which then flows back through the
        // payAbilityInfo observer.
        LiveEventBus.on(SignStatusChangeEvent::class.java).observe(this) {
            launch { viewModel.getPayAbility() }
        }
        registerWebEvent()
        registerCampusChangeEvent()
        // The ad, campus and web event hooks are set up here rather than in startWork, so they
        // start only after a bound user's first load.
        showAd()
        // Store member info decides the paid-member or VIP styling, and then reportChannel runs,
        // because it needs the store id saved by updateMemberStatus.
        viewModel.storeMemberInfo.observe(this) {
            updateMemberStatus(it)
            reportChannel()
        }
    }

    fun updatePayChannelView(memberInfo: MemberInfo?) {
        // Resets the list to the two defaults before appending, so activity channels from repeated
        // updates do not pile up. A null memberInfo leaves that reset list without touching the
        // views.
        initPayChannelData()
        memberInfo ?: return
        memberInfo.payChannelActivityList?.run { payChannelList?.addAll(this) }
        // `!=` on lists compares elements, so the rows are rebuilt only when the channel contents
        // differ from what is currently drawn.
        if (lastPayChannel != payChannelList) {
            llPayGuide.removeAllViews()
            payChannelList?.run { addPayChannelView(this) }
            lastPayChannel = payChannelList
        }
    }

    fun addPayChannelView(list: List<MemberInfo.PayChannelInfo>) {
        // Rows without a context are skipped. Positions matching PaymentMode.WXPAY.index and
        // PaymentMode.ALIPAY.index use bundled drawables, because the default entries store a
        // resource id rather than a loadable URL. Other rows load item.icon as an image and use
        // the highlight color for their tip.
        list.forEachIndexed { index, item ->
            val payView = context?.let {
                View.inflate(it, R.layout.item_member_pay_method, null)
            }
            if (payView != null) {
                val ivPay = payView.findViewById<ImageView>(R.id.iv_pay)
                val tvPay = payView.findViewById<TextView>(R.id.tv_pay)
                val tvUseTip = payView.findViewById<TextView>(R.id.tv_use_tip)
                val viewGap = payView.findViewById<View>(R.id.view_gap)
                if (index == PaymentMode.WXPAY.index) {
                    ivPay.setImageDrawable(Resource.getDrawable(R.drawable.ic_wx_pay))
                } else if (index == PaymentMode.ALIPAY.index) {
                    ivPay.setImageDrawable(Resource.getDrawable(R.drawable.ic_ali_pay))
                } else {
                    item.icon?.run {
                        ivPay.load(this)
                    }
                    tvUseTip.setTextColor(Resource.getColor(R.color.union_pay_highlight_keyword))
                }
                item.name?.run {
                    tvPay.text = this
                }
                item.desc?.run {
                    tvUseTip.text = this
                }
                payView.setOnClickListener {
                    toPay(item, index)
                }
                // Only the last row hides its gap view; with three channels, indexes 0 and 1 keep
                // it and index 2 hides it.
                if (index == list.size - 1) viewGap.gone()
                else viewGap.visible()
                llPayGuide.addView(payView)
            }

        }
    }

    fun registerWebEvent() {
        // Web pages report payment method changes through this named event; the payload string is
        // handed to onPayStatusChanged.
        StandardEventDispatcher.registerEventListener(EVENT_PAYMENT_STATUS_CHANGE) {
            onPayStatusChanged(it)
        }
    }

    private fun registerCampusChangeEvent() {
        LiveEventBus.on(CampusChangeEvent::class.java).observe(this) {
            // Switching campus refreshes the member code; the new data arrives through the
            // memberInfo observer.
            launch { viewModel.refresh(false) }
        }
    }

    /**
     * 引导用户开通银联支付
     */
    fun showBindUnionPayGuideDialog() {
        ConfirmDialog.create(
            getString(R.string.union_pay_guide_title),
            getString(R.string.union_pay_guide_content),
            getString(R.string.union_pay_guide_activate_btn),
            getString(R.string.btn_cancel)
        ).setOnDismissListener { ok ->
            if (ok) activeUnionPayFlow()
        }.show(childFragmentManager, "UnionPayGuideDialog")
    }

    fun onPayStatusChanged(params: String?) {
        // The raw payload is shown as a toast only in debug builds.
        if (AppInfo.isDebug()) {
            ToastUtils.showToast("收到前端发送的支付状态变更事件: $params")
        }
        // Malformed or null JSON yields null, so the "opened" check fails quietly and only the
        // ability refresh below runs.
        val json = try {
            JSON.parseObject(params)
        } catch (e: Exception) {
            null
        }
        val quickPayment = json?.get("quickPayment")
        // Only the exact string "opened" under quickPayment offers the union pay guide; every
        // other payload, including a failed parse, still refreshes pay ability.
        if (quickPayment == "opened") {
            showBindUnionPayGuideDialog()
        }
        launch {
            viewModel.getPayAbility()
        }
    }

    private fun showFullScreenLoading() {
        fullScreenLoadingDialog = FullScreenLoadingDialogFragment.newInstance()
        // Nothing is shown when the fragment is gone or its state is saved; the dialog instance is
        // still created and stored.
        safeGetChildFragmentManager()?.run { fullScreenLoadingDialog?.show(this, "MembersFragment") }
    }

    private fun dismissFullScreenLoading() {
        fullScreenLoadingDialog?.dismiss()
    }

    fun activeUnionPayFlow() {
        when {
            // Without the union pay app, whose package name comes from a string resource, the
            // processor's install guide is shown instead of the signing flow.
            !InstallAppUtil.isAppInstalled(Resource.getString(R.string.union_pay_package_name)) -> {
                UnionPayProcessor.showUnionPayGuideDialog(context, safeGetChildFragmentManager())
            }

            else -> context?.let { ctx ->
                showFullScreenLoading()
                // The loading dialog is dismissed right after launching, not after unionPaySignFlow
                // finishes, so it is shown only briefly.
                launch(Dispatchers.Main) {
                    unionPaySignFlow(ctx)
                }
                dismissFullScreenLoading()
            }
        }
    }

    fun safeGetChildFragmentManager(): FragmentManager? {
        // Returns null once the fragment is no longer alive or its state is saved. Showing a
        // DialogFragment after onSaveInstanceState throws, so callers skip the dialog instead.
        return if (isAlive() && !isStateSaved()) childFragmentManager else null
    }

    fun processPayAbility(info: PayAbilityInfo?) {
        info ?: return
        // Three outcomes: showQuickPay not true hides the whole module; shown but not activated
        // gets the activation prompt; activated gets the union pay suggestion, when present, plus
        // the selected-method card.
        val showQuickPay = info.showQuickPay
        if (showQuickPay == true) {
            quickPayLineView.visible()
            quickPayContainer.visible()
            val isQuickPayActivated = info.quickPayActivated == true
            val unionPayInfo = info.suggestedActivateItem
            if (!isQuickPayActivated) {
                showQuickPayNotActivated()
            } else {
                if (unionPayInfo == null) {
                    unionPayContainer.gone()
                } else {
                    unionPayContainer.visible()
                    val icon = unionPayInfo.icon
                    val actionText = unionPayInfo.actionText
                    val text = unionPayInfo.text
                    // A missing icon hides the image, so the title text shifts into its place.
                    if (icon.isNullOrEmpty()) unionPayIv.gone()
                    else {
                        unionPayIv.visible()
                        unionPayIv.load(icon)
                    }
                    unionPayTitleTv.text = text
                    unionPayActionBtn.text = actionText
                    unionPayActionBtn.setOnThrottleClickListener {
                        activeUnionPayFlow()
                    }
                }
                showQuickPayActivated(info)
            }
        } else {
            disableQuickPayModule()
        }
    }

    /**
     * Hides every quick-pay related view, including the settings button and the code title that
     * the activated state shows.
     */
    fun disableQuickPayModule() {
        quickPayContainer.gone()
        quickPayTipsTv.gone()
        unionPayContainer.gone()
        quickPayLineView.gone()
        paySettingBtn.gone()
        memberCodeTitleTv.gone()
    }

    // 快捷支付未开通的模块
    fun showQuickPayNotActivated() {
        paySettingBtn.gone()
        memberCodeTitleTv.gone()
        unionPayContainer.gone()
        quickPayIv.setImageResource(R.drawable.ic_quick_payment)
        quickPayTitleTv.text = getString(R.string.open_campus_quick_payment)
        quickPaySubtitleTv.text = getString(R.string.open_quick_payment_tooltip)
        quickPayTipsTv.visible()
        quickPayActionBtn.visible()
        badgeTv.gone()
        // Tapping anywhere on the card starts activation; showQuickPayActivated later installs a
        // different listener on the same container.
        quickPayContainer.setOnClickListener {
            activeQuickPayFlow()
        }
    }

    fun activeQuickPayFlow() {
        val title = getString(R.string.active_quick_pay_title)
        val subtitle = getString(R.string.active_quick_pay_subtitle)
        val positive = getString(R.string.btn_activated)
        val negative = getString(R.string.btn_cancel)
        // The service agreement URL comes from config, default "". The keyword map turns the quick
        // pay keyword in the protocol text into a link highlighted in the configured color.
        val serviceUrl = ConfigUtils.readStringConfig("quick_pay_service_url", "")
        val tipsKeyWords = mapOf(getString(R.string.protocol_keyword_quick_pay) to serviceUrl)
        val tipsContent = getString(R.string.active_quick_pay_protocol)
        val highlightColor = getString(R.string.protocol_keyword_color)
        val protocolInfo = ProtocolConfirmDialog.ProtocolInfo(
            tipsContent,
            tipsKeyWords,
            highlightColor
        )
        ProtocolConfirmDialog.newInstance(
            title,
            subtitle,
            positive,
            negative,
            protocolInfo
        )
            .setOnDismissListener { ok ->
                if (ok) openActiveQuickPay()
            }
            .show(childFragmentManager, "MembersFragment")
    }

    fun openPaySettings() {
        // Environment 0 reads the base config key; any other environment reads the key with
        // KEY_PRE appended, for example "pay_settings_url_pre". A missing key passes "" to
        // openWebViewUrl. The two methods below follow the same rule.
        openWebViewUrl(ConfigUtils.readStringConfig(if (AppInfo.getEnv() == 0) URL_PAY_SETTINGS else URL_PAY_SETTINGS + KEY_PRE, ""))
    }

    fun openQuickPaySettings() {
        openWebViewUrl(ConfigUtils.readStringConfig(if (AppInfo.getEnv() == 0) URL_QUICK_PAY_SETTINGS else URL_QUICK_PAY_SETTINGS + KEY_PRE, ""))
    }

    fun openActiveQuickPay() {
        openWebViewUrl(ConfigUtils.readStringConfig(if (AppInfo.getEnv() == 0) URL_ACTIVE_QUICK_PAY else URL_ACTIVE_QUICK_PAY + KEY_PRE, ""))
    }

    fun showQuickPayActivated(info: PayAbilityInfo) {
        paySettingBtn.visible()
        memberCodeTitleTv.visible()
        quickPayTipsTv.gone()
        quickPayActionBtn.gone()
        memberCodeTitleTv.text = getString(R.string.quick_pay_activated_title)
        paySettingBtn.setOnClickListener {
            openPaySettings()
        }
        val payMethod = info.selectedPayMethod
        // With no selected method, the container leads to the method list when the account has
        // methods, or to quick pay settings to bind one.
        if (payMethod == null) {
            quickPayIv.setImageResource(R.drawable.ic_quick_payment)
            quickPayTitleTv.text = getString(R.string.quick_pay_activated)
            quickPaySubtitleTv.text = getString(R.string.bind_payment_method_tooltip)
            badgeTv.gone()
            quickPayContainer.setOnClickListener {
                if (info.hasPayMethod == true) {
                    showPayMethodListDialog()
                } else {
                    openQuickPaySettings()
                }
            }
        } else {
            val selectedIcon = payMethod.selectedIcon
            val title = payMethod.title
            // An empty selected icon hides the image instead of keeping the previous one.
            if (selectedIcon.isNullOrEmpty()) quickPayIv.gone()
            else quickPayIv.load(selectedIcon)
            quickPayTitleTv.text = title
            quickPaySubtitleTv.text = getString(R.string.pay_method_subtitle)
            quickPayContainer.setOnThrottleClickListener {
                showPayMethodListDialog()
            }
            // The previous observer is replaced every time this branch runs. An empty or null
            // promotion string hides the badge.
            viewModel.promotionStr.removeObservers(this)
            viewModel.promotionStr.observe(this) {
                if (it.isNullOrEmpty().not()) {
                    badgeTv.text = it
                    badgeTv.visible()
                } else {
                    badgeTv.gone()
                }
            }
            launch {
                // The promotion lookup uses the selected method's id and type; its result arrives
                // through the promotionStr observer above.
                viewModel.loadPromotion(payMethod.id, payMethod.type)
            }
        }
    }

    fun showPayMethodListDialog() {
        // A second tap while the list dialog is open does nothing.
        if (payMethodListDialog?.dialog?.isShowing == true) return
        launch(Dispatchers.Main) {
            showFullScreenLoading()
            // The loading dialog covers the fetch. A null response means the request failed and
            // only a toast is shown.
            val response = viewModel.getPayMethodList()
            dismissFullScreenLoading()
            if (response == null) {
                val tip = getString(R.string.pay_method_get_failed)
                ToastUtils.showToast(tip)
            } else {
                // Any earlier dialog is dismissed before a new one replaces it, so at most one
                // list stays referenced.
                payMethodListDialog?.dismiss()
                payMethodListDialog = PayMethodDialog.create(response)
                payMethodListDialog?.emptyGuideClickListener = { openQuickPaySettings() }
                // Choosing a method in the dialog updates this page through
                // updateSelectPaymentMethod.
                payMethodListDialog?.setOnPayMethodChangeListener(this@MembersFragment::updateSelectPaymentMethod)
                payMethodListDialog?.run {
                    safeGetChildFragmentManager()?.let {
                        show(it, "PayMethodListDialog")
                    }
                }
            }
        }
    }

    fun updateSelectPaymentMethod(payMethod: PayMethodInfo) {
        // The title changes at once. Selection and promotion loading run one after the other, so
        // the promotion is fetched only after the new method has been selected.
        quickPayTitleTv.text = payMethod.title
        launch(Dispatchers.Main) {
            viewModel.selectPayMethod(payMethod.id, payMethod.type)
            viewModel.loadPromotion(payMethod.id, payMethod.type)
        }
    }

    private fun showAd() {
        // No ad id configured for the member node hides the container and skips loading.
        val adId = CampusAd.getAdid(AdNode.MEMBER.node, AdConfigNode.MEMBER.programNode)
        if (adId.isNullOrEmpty()) {
            adContainer.gone()
        } else {
            adContainer.visible()
            CampusAd.showMixAd(
                adContainer.context,
                adContainer,
                AdNode.MEMBER.node,
                AdConfigNode.MEMBER.programNode
            ) { hasAd ->
                if (hasAd) {
                    ProgramConfigUtils.handleCloseStatus(AdConfigNode.MEMBER.programNode)
                }
                adContainer.gone()
            }
        }
    }

    override fun onClick(v: View?) {
        // The views compared here are the ones initView registered with this listener.
        when {
            //点击绑定淘宝按钮
            v == bindTBTv -> bindTB()
            v == llUseTips -> showUseTipDialog()
            v == unionPayActionBtn -> showPayMethodListDialog()
            v == ivBack -> activity?.finish()
            v == flOpenHotArea -> openPaidMember()
        }
    }

    fun bindTB() {
        UserCenter.bindTaoBao(requireActivity()) { resultCode, _ ->
            if (resultCode == 0) {
                autoRefresh()
            }
        }
    }

    fun showUseTipDialog() {
        Logger.viewClick(getPageName(), BlockEnum.MEMBERCODE_PAGE_COUPON_GUIDE.block)
        UseTipDialogFragment.newInstance().show(parentFragmentManager, null)
    }

    fun toPay(payChannelInfo: MemberInfo.PayChannelInfo?, index: Int) {
        // The tracking block is chosen by position, like the icons in addPayChannelView, so any
        // index other than the two fixed ones is logged as a generic channel.
        val block = when {
            index == PaymentMode.WXPAY.index -> BlockEnum.MEMBERCODE_PAGE_WECHAT_PAY.block
            index == PaymentMode.ALIPAY.index -> BlockEnum.MEMBERCODE_PAGE_ALIPAY.block
            else -> BlockEnum.MEMBERCODE_PAGE_PAY_CHANNEL.block
        }
        payChannelInfo ?: return
        val map = HashMap<String, String>()
        payChannelInfo.name?.run {
            map["name"] = this
        }
        Logger.viewClick(getPageName(), block, map)
        PayChannelTracker.report(payChannelInfo.name ?: "", payChannelInfo.jumpUrl ?: "")
        // Without a jump URL, only the click is logged. A non-null return from openDeepLink is
        // treated as a failed jump and shows the item's jumpFailTip.
        val deepLink = payChannelInfo.jumpUrl ?: return
        if (DeepLinkUtils.openDeepLink(deepLink, activity) != null) {
            payChannelInfo.jumpFailTip?.run { ToastUtils.showToast(this) }
        }
    }

    fun openPaidMember() {
        // The URL is used both as the tracking argument and as the page opened.
        openPaidMemberUrl?.run {
            Logger.viewClick(
                getPageName(),
                BlockEnum.STOREMODULE_PAID_MEMBER_ENTRANCE.block,
                UTDataUtil.getArgsData(null, this)
            )
            openPage(this)
        }
    }

    /**
     * Also called from RefreshTask on the timer thread; launching on Main keeps the UI calls on
     * the main thread. Loading is hidden later by showMemberCode or showMemberCodeError.
     */
    fun autoRefresh() = launch(Dispatchers.Main) {
        showLoading()
        viewModel.refresh(false)
        Logger.d(TAG, "start refresh")
    }

    fun processMemberInfo(memberInfo: MemberInfo?) = launch(Dispatchers.Main) {
        // A null value means the code could not be loaded; the error view's refresh button retries
        // through autoRefresh.
        if (memberInfo == null) {
            showMemberCodeError {
                autoRefresh()
            }
        } else {
            showMemberCode(memberInfo)
        }
    }

    fun showMemberCodeError(refreshCallback: () -> Unit) {
        errorContainer.visible()
        codeContainer.invisible()
        tbBindGuideView.gone()
        showRefreshUI(null, false)
        refreshBtn.setOnClickListener {
            refreshCallback()
        }
        // With the flag cleared, the updateScreenBrightness call below does not raise brightness,
        // and onResume no longer restarts polling.
        isMemberCodeShowing = false
        hideLoading()
        updateScreenBrightness()
    }

    fun showMemberCode(memberInfo: MemberInfo?) = launch(Dispatchers.IO) {
        // Runs on IO so bitmap generation stays off the main thread; every view change is posted
        // back with withContext(Dispatchers.Main).
        memberInfo ?: return@launch

        withContext(Dispatchers.Main) {
            showRefreshUI(memberInfo.activityPic, true)
        }

        val barCodeWidth = Resource.getDimens(R.dimen.dp_260).toInt()
        val barCodeHeight = Resource.getDimens(R.dimen.dp_80).toInt()
        // A null member code is encoded as "". If generation fails, the helper returns null and
        // the image keeps its previous bitmap.
        createBarCode(memberInfo.memberCode ?: "", barCodeWidth, barCodeHeight)?.let {
            updateBarCode(it)
        }

        val qrCodeSize = Resource.getDimens(R.dimen.dp_190).toInt()
        createQRCode(memberInfo.memberCode ?: "", qrCodeSize)?.let {
            updateQRCode(it)
        }

        // The flag is set before forbiddenScreenshot and updateScreenBrightness, because both do
        // nothing while it is false. Polling starts only when resumed; otherwise onResume starts
        // it.
        withContext(Dispatchers.Main) {
            codeContainer.visible()
            errorContainer.gone()
            subscribeRefreshTask()
            isMemberCodeShowing = true
            forbiddenScreenshot()
            hideLoading()
            updateScreenBrightness()
            if (isResumed) OrderProcessor.startPoll(lifecycleScope)
        }
    }

    fun showRefreshUI(picInfo: MemberInfo.ActivityPic?, showPayGuide: Boolean) {
        // The discount picture needs showPayGuide and a non-empty URL. Whenever showPayGuide is
        // false, both the picture and the pay guide are hidden.
        if (showPayGuide && picInfo != null && !picInfo.url.isNullOrEmpty() && picInfo.url!!.length > 0) {
            setPicLayoutParams(picInfo.width, picInfo.height)
            ivDiscountTip.visible()
            picInfo.run {
                ivDiscountTip.load(picInfo.url)
            }
        } else {
            ivDiscountTip.gone()
        }
        if (showPayGuide) llPayGuide.visible()
        else llPayGuide.gone()
    }

    /**
     * 动态设置营销活动图片尺寸
     * 保持比例:  X / W = Y / H
     */
    fun setPicLayoutParams(W: Int?, H: Int?) {
        // Sizes the picture to screen width minus dp_24 and scales height by H/W. With a 1080 px
        // screen, dp_24 as 72 px, W 750 and H 200: X is 1008 and Y is 1008 × 200 / 750 = 268.8,
        // truncated to 268. A missing W or H keeps the layout size.
        if (W == null || H == null) return
        val marginLeft = Resource.getDimens(R.dimen.dp_24)
        val X = DeviceUtils.getScreenWidth() - marginLeft
        val Y = X * H / W
        ivDiscountTip.layoutParams.width = X.toInt()
        ivDiscountTip.layoutParams.height = Y.toInt()
    }

    internal fun subscribeRefreshTask() {
        // Old task and timer are cancelled first, so only one refresh is ever pending.
        clearTimer()
        refreshTimer = Timer()
        refreshTask = RefreshTask()

        val lastRefreshTime = viewModel.lastRefreshTime
        // freshTime from member info sets the interval, or three minutes when absent. Example:
        // with interval 180000 ms and the last refresh 60000 ms ago, the delay is 120000 ms. If
        // more than 180000 ms have passed, the delay is the full 180000 ms rather than zero.
        val refreshInterval = this.viewModel.memberInfo.value?.freshTime ?: (3 * 60 * 1000L)
        val currentTimeMillis = System.currentTimeMillis()
        val nextRefreshTime = lastRefreshTime + refreshInterval
        val nextDelay = if (currentTimeMillis > nextRefreshTime) {
            refreshInterval
        } else {
            nextRefreshTime - currentTimeMillis
        }
        // Scheduled once, not repeating; the next refresh is planned when the refreshed code
        // reaches showMemberCode again.
        refreshTimer?.schedule(
            refreshTask as RefreshTask,
            nextDelay
        )
        Logger.d(TAG, "subscribeRefreshTask -> lastRefreshTime: $lastRefreshTime, " +
                "nextRefreshTime: $nextDelay")
    }

    inner class RefreshTask : TimerTask() {
        /**
         * Runs on the Timer's own thread; autoRefresh moves the work to the main dispatcher.
         */
        override fun run() {
            autoRefresh()
        }
    }

    private fun clearTimer() {
        // purge drops cancelled tasks from the timer queue; the cancelled timer is not reused
        // afterwards.
        refreshTask?.cancel()
        refreshTimer?.cancel()
        refreshTimer?.purge()
    }

    override fun onDestroy() {
        super.onDestroy()
        clearTimer()
        // Member info observers are detached here; the other observers in this class are bound to
        // the fragment lifecycle through observe(this).
        viewModel.memberInfo.removeObservers(this)
    }

    suspend fun updateBarCode(barCodeBitmap: Bitmap) {
        // Called from the IO coroutine in showMemberCode, so the bitmap is set on the main thread.
        withContext(Dispatchers.Main) {
            barCodeIv.setImageBitmap(barCodeBitmap)
        }
    }

    suspend fun updateQRCode(qrCodeBitmap: Bitmap) {
        withContext(Dispatchers.Main) {
            qrCodeIv.setImageBitmap(qrCodeBitmap)
        }
    }

    fun createQRCode(content: String, qrCodeSize: Int): Bitmap? {
        // Any exception from QRCodeUtil becomes null, so an encoding failure leaves the old QR
        // image in place.
        return try {
            QRCodeUtil.genBitmap(
                content,
                BarcodeFormat.QR_CODE,
                qrCodeSize,
                qrCodeSize
            )
        } catch (e: Exception) {
            null
        }
    }

    fun createBarCode(content: String, barCodeWidth: Int, barCodeHeight: Int): Bitmap? {
        return try {
            // Encodes as CODE_128 at the given width and height; like createQRCode, failures
            // return null.
            QRCodeUtil.genBitmap(
                content,
                BarcodeFormat.CODE_128,
                barCodeWidth,
                barCodeHeight
            )
        } catch (e: Exception) {
            null
        }
    }

    override fun getStateViewContainer(): ViewGroup? {
        // The loading container is looked up in the host activity, not in this fragment's view;
        // without an activity this is null.
        return activity?.findViewById(R.id.loading_container)
    }

    @SuppressLint("SetTextI18n")
    fun updateMemberStatus(storeMemberInfo: StoreMemberInfo?) {
        // Saved first so the MemberStatusManager checks below, and getStoreId in reportChannel,
        // read this update.
        MemberStatusManager.data = storeMemberInfo
        openPaidMemberUrl = storeMemberInfo?.storeInfo?.jumpUrl

        // 系统会员状态下
        if (UserCenter.isSVip() || UserCenter.isVip()) {
            clOpenGuide.gone()
            clStoreInfo.gone()
            codeContainer.background = Resource.getDrawable(R.drawable.pay_card)
            // margin8 is dp_8 in pixels; the VIP card keeps no top padding, while the paid-member
            // card pads all four sides.
            codeContainer.setPadding(margin8, 0, margin8, margin8)
            paySettingBtn.setTextColor(Resource.getColor(R.color.white))
            unionPayContainer.background = Resource.getDrawable(R.drawable.union_pay_container_bg_4)
            quickPayTipsTv.background = Resource.getDrawable(R.drawable.union_pay_container_bg_4)
            updateVipStatus()
            return
        }

        // 付费会员状态下
        if (MemberStatusManager.isShowPaidMember()) {
            clOpenGuide.gone()
            clStoreInfo.visible()
            vipTitleContainer.gone()
            codeContainer.background = Resource.getDrawable(R.drawable.bg_paid_member_code)
            codeContainer.setPadding(margin8, margin8, margin8, margin8)
            // The root, status bar and title backgrounds are restyled only when the background
            // image view has a background drawable.
            ivBg.background?.run {
                clRoot.background = Resource.getDrawable(R.drawable.bg_paid_member_root)
                statusBar.background = Resource.getDrawable(R.drawable.bg_paid_member_root)
                clTitle.background = Resource.getDrawable(R.drawable.bg_paid_member_root)
                tvTitle.setTextColor(Resource.getColor(R.color.white))
            }
            paySettingBtn.setTextColor(Resource.getColor(R.color.white))
            unionPayContainer.background = Resource.getDrawable(R.drawable.union_pay_container_bg_4)
            quickPayTipsTv.background = Resource.getDrawable(R.drawable.union_pay_container_bg_4)
            // Without a store name, the label keeps its previous text.
            storeMemberInfo?.storeInfo?.storeName?.run {
                tvStoreName.text = this + Resource.getString(R.string.paid_member)
            }
            ivBack.setImageResource(R.drawable.ic_back_white)
            activity?.run { StatusBarUtil.setStatusBarDarkTheme(this, false) }
            return
        }

        // 用户是普通用户
        if (MemberStatusManager.isShowOpenGuide()) clOpenGuide.visible()
        else clOpenGuide.gone()
        clStoreInfo.gone()
        vipTitleContainer.gone()
        codeContainer.background = Resource.getDrawable(R.drawable.pay_card)
        codeContainer.setPadding(0, 0, 0, 0)
        paySettingBtn.setTextColor(Resource.getColor(R.color.color_666666))
        unionPayContainer.background = Resource.getDrawable(R.drawable.union_pay_container_bg_8)
        quickPayTipsTv.background = Resource.getDrawable(R.drawable.union_pay_container_bg_8)
    }

    fun updateVipStatus() {
        // SVIP is checked first, so a user for whom both checks are true gets SVIP styling.
        when {
            UserCenter.isSVip() -> {
                vipTitleContainer.visible()
                codeContainer.background = Resource.getDrawable(R.drawable.bg_member_code_svip)
                ivVipTitleBg.setImageResource(R.drawable.ic_svip_title_bg)
                ivVipBadge.setImageResource(R.drawable.ic_svip_badge)
                ivVipBadge.layoutParams.width = Resource.getDimens(R.dimen.dp_27).toInt()
                tvVipTitle.text = getString(R.string.vip_title_svip)
                tvVipTitle.setTextColor(Color.parseColor("#262962"))
            }

            UserCenter.isVip() -> {
                vipTitleContainer.visible()
                codeContainer.background = Resource.getDrawable(R.drawable.bg_member_code_vip)
                ivVipTitleBg.setImageResource(R.drawable.ic_vip_title_bg)
                ivVipBadge.setImageResource(R.drawable.ic_vip_badge)
                ivVipBadge.layoutParams.width = Resource.getDimens(R.dimen.dp_21).toInt()
                tvVipTitle.text = getString(R.string.vip_title_vip)
                tvVipTitle.setTextColor(Color.parseColor("#2C1704"))
            }

            else -> {
                vipTitleContainer.gone()
            }
        }
    }

    fun reportChannel() {
        val storeId = MemberStatusManager.getStoreId()
        // Logged once, only for the NFC channel and only when a store id is present; because it
        // runs after every store info update, a store id that arrives later is still reported.
        if (channel == "nfc" && !isChannelReported && !storeId.isNullOrBlank()) {
            Logger.viewClick(
                "Page_MemberCode",
                BlockEnum.MEMBERCODE_VIEW_STORE_ID.block,
                UTDataUtil.getArgsData(null, storeId)
            )
            isChannelReported = true
        }
    }

    companion object {

        const val TAG = "MembersFragment"

        /**
         * Passed to BrightnessUtils.updateScreenBrightness while a code is showing.
         */
        const val CODE_SCREEN_BRIGHTNESS = 0.80F

        // 微信支付宝支持深链跳转
        const val CONFIG_WXPAY_DEEPLINK = "wxpay_deep_link"
        const val CONFIG_ALIPAY_DEEPLINK = "alipay_deep_link"

        const val SCHEME_UNION_PAY = "upwallet://"
        /**
         * Event name registered with StandardEventDispatcher in registerWebEvent.
         */
        const val EVENT_PAYMENT_STATUS_CHANGE = "PaymentMethodStatusDidChange"

        /**
         * Remote config keys for the web pages opened by openPaySettings, openQuickPaySettings and
         * openActiveQuickPay.
         */
        const val URL_PAY_SETTINGS = "pay_settings_url"
        const val URL_QUICK_PAY_SETTINGS = "quick_pay_settings_url"
        const val URL_ACTIVE_QUICK_PAY = "quick_pay_active_url"


        /**
         * Appended to those config keys outside environment 0.
         */
        const val KEY_PRE = "_pre"
        const val KEY_SHOW_BACK_ARROW = "show_back_arrow"
        /**
         * Computed once when the companion object is initialized, then reused as the card padding
         * in updateMemberStatus.
         */
        @JvmField
        val margin8 = Resource.getDimens(R.dimen.dp_8).toInt()
    }

}
