/*
 * Builds the profile settings screen. initView attaches click handlers to each row and starts the
 * data observers. UserCenter's user live data fills the avatar, name, phone, Taobao, Alipay and
 * student authentication rows, and records the binding flags that decide what the Taobao and
 * Alipay clicks do. The campus row refreshes on CampusInfo events, the version text comes from
 * SettingsViewModel, and the cache size comes from FileUtils. Logout and deactivation register a
 * NOTIFY_LOGOUT handler that finishes the activity, and four title taps in a non-debug build
 * switch online developer mode.
 */
package com.tmall.campus.profile.ui

import android.content.Context
import android.content.Intent
import android.util.Log
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.lifecycle.ViewModelProvider

import com.didi.drouter.annotation.Router
import com.didi.drouter.api.DRouter
import com.taobao.login4android.broadcast.LoginAction
import com.tmall.campus.baseapi.eventbus.LiveEventBus
import com.tmall.campus.baseschool.SchoolUtils
import com.tmall.campus.baseschool.bean.CampusInfo
import com.tmall.campus.configcenter.ConfigUtils
import com.tmall.campus.imageloader.load
import com.tmall.campus.profile.R
import com.tmall.campus.route.LocalUrlConfig
import com.tmall.campus.route.openWebViewUrl
import com.tmall.campus.ui.base.BaseScreenshotActivity
import com.tmall.campus.ui.enums.AuthStatus
import com.tmall.campus.ui.gone
import com.tmall.campus.ui.setOnThrottleClickListener
import com.tmall.campus.ui.util.Resource
import com.tmall.campus.ui.visible
import com.tmall.campus.ui.widget.CampusTitleBar
import com.tmall.campus.ui.widget.SettingsItemView
import com.tmall.campus.ui.widget.dialog.AlipayDialog
import com.tmall.campus.ui.widget.dialog.BaseLoadingDialogFragment
import com.tmall.campus.user.UserCenter
import com.tmall.campus.utils.AppInfo
import com.tmall.campus.utils.DeviceUtils
import com.tmall.campus.utils.FileUtils
import com.tmall.campus.utils.showToast
import com.tmall.campus.utils.extensions.launch

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job

/**
 * DRouter can open this activity by the path "/profile/settings", and the companion's start opens
 * it directly by class.
 */
@Router(path = "/profile/settings")
class SettingsActivity : BaseScreenshotActivity() {

    /**
     * Stays null until the first user-info emission, then becomes true or false; the click handler
     * checks `!= true`, so null is treated as not bound.
     */
    private var isTaobaoBind: Boolean? = null
    /**
     * Same life cycle as isTaobaoBind; it is set from whether aliPayInfo is present, even when
     * Taobao is not bound.
     */
    private var isAliPayBind: Boolean? = null

    private var versionName: String? = null
    /**
     * Captured when the clean row is clicked, before clearing, so the toast after the loading
     * dialog reports the size that was freed rather than what is left.
     */
    private var cacheSize: String? = null

    /**
     * Set only when a bound Taobao nickname is non-empty and never cleared in this class, so a
     * later emission without a nickname keeps the old value for the Alipay dialog text.
     */
    private var taoBaoNickName: String? = null

    /**
     * Each lazy view is resolved by findViewById on first access, so none may be touched before
     * the layout from getLayoutId is set as the content view.
     */
    val clUserInfo: ConstraintLayout by lazy { findViewById(R.id.cl_user_info) }

    val studentAuthenticateView : SettingsItemView by lazy { findViewById(R.id.item_student_authentication) }

    val myCampusView : SettingsItemView by lazy { findViewById(R.id.item_campus) }

    val phoneNumberView : SettingsItemView by lazy { findViewById(R.id.item_phone_number) }

    val taobaoBindView : SettingsItemView by lazy { findViewById(R.id.item_taobao_account) }

    val alipayBindView: SettingsItemView by lazy { findViewById(R.id.item_alipay_account) }

    val cleanCacheView: SettingsItemView by lazy { findViewById(R.id.item_clean_cache) }

    val scoringView: SettingsItemView by lazy { findViewById(R.id.item_app_score) }

    val checkUpdateView: SettingsItemView by lazy { findViewById(R.id.item_check_update) }

    val aboutAppView: SettingsItemView by lazy { findViewById(R.id.item_about) }

    val accountCancelView: SettingsItemView by lazy { findViewById(R.id.item_account_cancellation) }

    /**
     * ViewModelProvider(this) scopes the ViewModel to this activity, so the same instance survives
     * configuration changes.
     */
    private val settingViewModel: SettingsViewModel by lazy { ViewModelProvider(this).get(SettingsViewModel::class.java) }

    val logoutView: TextView by lazy { findViewById(R.id.logout_tv) }

    private val ivAvatar: ImageView by lazy {
        findViewById(R.id.iv_avatar)
    }

    val tvUserName: TextView by lazy {
        findViewById(R.id.tv_user_name)
    }

    val clAlipayAccount: ConstraintLayout by lazy { findViewById(R.id.cl_alipay_account) }

    val accountAndSecurity: SettingsItemView by lazy { findViewById(R.id.item_account_and_security) }

    val paySettings: SettingsItemView by lazy { findViewById(R.id.item_pay_settings) }

    val notificationSettings: SettingsItemView by lazy { findViewById(R.id.item_notification_settings) }

    /**
     * Spacer shown together with the pay settings row in toPaySettings.
     */
    val paySettingsGap: View by lazy { findViewById(R.id.gap20) }

    /**
     * Counts title taps toward DEFAULT_CLICK_COUNT and is reset to 0 each time that count is
     * reached.
     */
    private var clickCount = 0

    private val titleBar: CampusTitleBar by lazy { findViewById(R.id.title_bar) }

    val commonSetting: SettingsItemView by lazy { findViewById(R.id.item_common_setting) }

    val privacySetting: SettingsItemView by lazy { findViewById(R.id.item_privacy_setting) }

    /**
     * Read from the config center on first access and compared with the text typed into the
     * developer password dialog.
     */
    val devPassword: String by lazy {
        ConfigUtils.readStringConfig("online_dev_password", "")
    }

    val tvCollect: TextView by lazy { findViewById(R.id.tv_collect) }
    val tvShare: TextView by lazy { findViewById(R.id.tv_share) }
    val llInfoList: LinearLayout by lazy { findViewById(R.id.ll_info_list) }

    /**
     * Holds the running cache-clean coroutine, so taps while it is still active start no second
     * clean.
     */
    private var cleanJob: Job? = null

    override fun getTrackPageName(): String {
        return "Page_Setting"
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_settings
    }

    override fun initData() {

    }

    /**
     * Each step only installs a listener or observer, or reads config once, so later user taps and
     * live-data emissions drive the screen; the title bar listener sends every title tap to
     * onTitleClick.
     */
    override fun initView() {
        initUserInfo()
        toStudentAuthenticate()
        initMyCampus()
        toAccountAndSecurity()
        toPaySettings()
        toNotificationSettings()
        toEditUserInfo()
        doBindTaobao()
        doBindAlipay()
        doUpdate()
        doCleanCache()
        doAbout()
        doScore()
        deactivateAccount()
        doLogout()
        onTitleClick()
        toCommonSetting()
        toPrivacySetting()
        titleBar.setOnTitleClickListener { onTitleClick() }
        initProtocolDisplay()
    }

    override fun startWork() {

    }

    /**
     * Shows the current campus at once and again on every CampusInfo event posted through
     * LiveEventBus; the observer is tied to this activity's lifecycle.
     */
    fun initMyCampus() {
        updateCampusInfo()
        myCampusView.setOnItemClickListener {
            DRouter.build("/school/choose").start(this)
        }
        LiveEventBus.on(CampusInfo::class.java)
            .observe(this@SettingsActivity) {
                updateCampusInfo()
            }
    }

    fun updateCampusInfo() {
        // Reads the campus inside a coroutine on Main so the row is written on the UI thread; a
        // null campus and a null campusName both fall back to the no-campus text.
        launch(Dispatchers.Main) {
            SchoolUtils.getCurrentCampus()?.let { campusInfo ->
                this@SettingsActivity.myCampusView.rightContent = campusInfo.campusName
                    ?: Resource.getString(com.tmall.campus.ui.R.string.there_ara_no_campus)
            } ?: run {
                this@SettingsActivity.myCampusView.rightContent = Resource.getString(com.tmall.campus.ui.R.string.there_ara_no_campus)
            }
        }
    }

    fun toCommonSetting() {
        commonSetting.setOnItemClickListener {
            CommonSettingActivity.start(this)
        }
    }

    fun toPrivacySetting() {
        privacySetting.setOnItemClickListener {
            PrivacySettingActivity.start(this)
        }
    }

    fun toNotificationSettings() {
        notificationSettings.setOnItemClickListener {
            DRouter.build("/notification/settings").start(this)
        }
    }

    fun initUserInfo(){
        // Runs on every user-info emission while the activity is active; a null emission changes
        // nothing.
        UserCenter.getUserLiveData().observe(this, {
            it?.let {userInfo ->
                if (userInfo.avatarUrl != null) {
                    ivAvatar.load(url = userInfo.avatarUrl!!,
                        placeHolder = com.tmall.campus.ui.R.drawable.avatar_placeholder)
                }
                // Campus nickname is preferred, with the mid nickname as fallback.
                tvUserName.text = userInfo.campusNickName ?: userInfo.midNickName

                // The phone row is written only when a phone is present, so a null keeps the
                // previous text.
                userInfo.phone?.let { phoneNumberView.rightContent = it }
                // Bound means only that taobaoInfo is non-null, whatever its fields hold.
                isTaobaoBind = userInfo.taobaoInfo?.let {
                    true
                } ?: false
                if (isTaobaoBind == true){
                    clAlipayAccount.visible()
                    // A bound row shows the nickname, or the already_bind text when the nickname
                    // is null or empty; for example, an empty nickname shows already_bind and
                    // leaves taoBaoNickName unchanged.
                    taobaoBindView.rightContent =userInfo.taobaoInfo?.taoBaoNickName.let { nickName ->
                        if (nickName.isNullOrEmpty()) {
                            resources.getString(R.string.already_bind)
                        } else {
                            taoBaoNickName = userInfo.taobaoInfo?.taoBaoNickName
                            userInfo.taobaoInfo?.taoBaoNickName ?: resources.getString(R.string.already_bind)
                        }
                    }
                } else {
                    taobaoBindView.rightContent = Resource.getString(R.string.alipay_not_bind)
                    taobaoBindView.setRightColor(com.tmall.campus.ui.R.color.color_999999)
                    // Without a Taobao binding the Alipay row is hidden entirely; it is shown
                    // again above once Taobao becomes bound.
                    clAlipayAccount.gone()
                }

                // The arrow appears only when unbound, matching doBindTaobao, which acts only in
                // that state.
                taobaoBindView.setRightArrowVisible(userInfo.taobaoInfo == null)

                isAliPayBind = userInfo.aliPayInfo?.let {
                    true
                } ?: false
                // Alipay shows as bound only when Taobao is bound too; with aliPayInfo but no
                // taobaoInfo the row says not bound, yet isAliPayBind is true, so clicking it does
                // nothing.
                if (isTaobaoBind == true && isAliPayBind == true){
                    alipayBindView.rightContent = userInfo.aliPayInfo?.aliPayAccount.let { account->
                        if (account.isNullOrEmpty()) {
                            resources.getString(R.string.already_bind)
                        } else {
                            userInfo.aliPayInfo?.aliPayAccount ?: resources.getString(R.string.already_bind)
                        }
                    }
                } else {
                    alipayBindView.rightContent = Resource.getString(R.string.alipay_not_bind)
                    alipayBindView.setRightColor(com.tmall.campus.ui.R.color.color_999999)
                }
                alipayBindView.setRightArrowVisible(userInfo.aliPayInfo == null)

                // Without any studentAuth the row shows an unknown status with no arrow.
                if (userInfo.studentAuth == null) {
                    studentAuthenticateView.rightContent = resources.getString(R.string.authenticate_unknown_status)
                    studentAuthenticateView.setRightArrowVisible(false)
                } else {
                    userInfo.studentAuth?.let {studentAuth->
                        studentAuthenticateView.setRightArrowVisible(
                            !(studentAuth.authStatus == AuthStatus.UNDER_REVIEW.value)
                        )
                        // While under review the arrow is hidden and the row stops taking clicks,
                        // so the authentication page cannot be reopened until the status changes.
                        studentAuthenticateView.isClickable = !(studentAuth.authStatus == AuthStatus.UNDER_REVIEW.value)
                        // AUTHENTICATED shows the campus name (empty when null), NOT_AUTHENTICATE
                        // a prompt, UNDER_REVIEW the review text, and any other value the modify
                        // text.
                        studentAuthenticateView.rightContent = studentAuth.authStatus.let { status ->
                            when {
                                status == AuthStatus.AUTHENTICATED.value -> {
                                    userInfo.studentAuth?.campusName ?: ""
                                }
                                status == AuthStatus.NOT_AUTHENTICATE.value -> {
                                    resources.getString(R.string.to_authenticate)
                                }
                                status == AuthStatus.UNDER_REVIEW.value -> {
                                    resources.getString(R.string.under_review)
                                }
                                else -> {
                                    resources.getString(R.string.modify_authentication_info)
                                }
                            }
                        }
                    }
                }
            }
        })
    }

    fun toEditUserInfo(){
        clUserInfo.setOnThrottleClickListener {
            openWebViewUrl(LocalUrlConfig.STUDENT_EDIT_INFO_URL)
        }
    }

    fun toStudentAuthenticate(){
        studentAuthenticateView.setOnItemClickListener {
            openWebViewUrl(LocalUrlConfig.STUDENT_AUTHENTICATE_URL)
        }
    }

    fun toAccountAndSecurity() {
        accountAndSecurity.setOnItemClickListener {
            openWebViewUrl(LocalUrlConfig.ACCOUNT_AND_SECURITY_URL)
        }
    }

    fun toPaySettings() {
        // The row and its spacer are made visible on every start, whatever the config holds.
        paySettingsGap.visible()
        paySettings.visible()
        paySettings.setOnItemClickListener {
            // The URL is read at each click: the "pay_settings_url_pre" key in debug builds and
            // "pay_settings_url" otherwise.
            val url = if (AppInfo.isDebug) {
                ConfigUtils.readStringConfig("pay_settings_url_pre", "")
            } else {
                ConfigUtils.readStringConfig("pay_settings_url", "")
            }
            openWebViewUrl(url)
        }
    }

    fun doBindTaobao(){
        taobaoBindView.setOnItemClickListener {
            // Taps do nothing once bound; before the first user emission the flag is null and a
            // tap still starts binding.
            if (isTaobaoBind != true) {
                bindTaobaoWithoutMeasure()
            }
        }
    }

    fun doBindAlipay(){
        alipayBindView.setOnItemClickListener {
            if (isAliPayBind != true) {
                // The alipay_content format string is filled with the Taobao nickname, or with the
                // already_bind text when the nickname is null or blank, and only shown in a
                // dialog; no binding happens here.
                var alipayContent = Resource.getString(R.string.alipay_content)
                alipayContent =
                    if (taoBaoNickName.isNullOrBlank()) {
                        alipayContent.format(resources.getString(R.string.already_bind))
                    } else {
                        alipayContent.format(taoBaoNickName)
                    }
                showAlipayDialog(alipayContent)
            }
        }
    }

    fun showAlipayDialog(content: String){
        AlipayDialog.newInstance(null, content, Resource.getString(com.tmall.campus.profile.R.string.alipay_i_see), null)
            .show(supportFragmentManager, null)
    }

    fun bindTaobaoWithoutMeasure() {
        // The outcome is only logged; this method itself does not update the Taobao row.
        UserCenter.bindTaoBao(this) { isSuccessful, message ->
            Log.d(TAG, "bindTaobaoWithoutMeasure: $isSuccessful")
        }
    }

    fun doUpdate(){
        checkUpdateView.let {
            // Each emitted version is shown after the version_tag prefix, for example the prefix
            // followed by "1.2.0".
            settingViewModel.appVersion.observe(this, { version ->
                versionName = version
                it.rightContent = resources.getString(R.string.version_tag) + version
            })

            // Tapping only asks the ViewModel to check; any result handling lies in the ViewModel.
            it.setOnItemClickListener {
                settingViewModel.checkUpdate()
            }
        }
    }

    fun doCleanCache(){
        cleanCacheView.let {
            // The size is shown once at setup and refreshed again only when the clean dialog is
            // dismissed.
            it.rightContent = FileUtils.getCacheDirSizeStr()
            it.setOnItemClickListener {
                cacheSize = FileUtils.getCacheDirSizeStr()
                // The formatted size must equal the zero_bytes_cache string exactly for the
                // no-cache toast to appear.
                if (cacheSize.equals(resources.getString(R.string.zero_bytes_cache))) {
                    resources.getString(R.string.no_cache_to_clean).showToast()
                } else {
                    // A new clean starts only when no job exists or the last one has completed.
                    if (cleanJob == null || cleanJob!!.isCompleted) {
                        cleanJob = launch {
                            // The cache is cleared before the loading dialog is shown; dismissing
                            // the dialog refreshes the row and toasts the size captured before
                            // clearing.
                            FileUtils.clearCacheDir()
                            val hintContent = resources.getString(R.string.clean_cache_ing)
                            BaseLoadingDialogFragment.newInstance(hintContent, true)
                                .setOnDialogDismissListener {
                                    cleanCacheView.rightContent = FileUtils.getCacheDirSizeStr()
                                    val toastContent =
                                        resources.getString(R.string.already_clean, cacheSize)
                                    toastContent.showToast()
                                }
                                .show(supportFragmentManager, "cache_loading")
                        }
                    }
                }
            }
        }
    }

    fun doAbout(){
        aboutAppView.setOnItemClickListener {
            openWebViewUrl(LocalUrlConfig.ABOUT_APP_URL)
        }
    }

    fun doScore(){
        scoringView.setOnItemClickListener {
            DeviceUtils.goToAppMarket()
        }
    }

    fun doLogout(){
        logoutView.setOnClickListener {
            launch(Dispatchers.Main) {
                // The handler is registered before logout starts, so the NOTIFY_LOGOUT action
                // finishes this screen.
                UserCenter.registerActionHandler(LoginAction.NOTIFY_LOGOUT) {
                    finish()
                }
                UserCenter.logout(true, this@SettingsActivity)
            }
        }
    }

    fun deactivateAccount(){
        accountCancelView.setOnItemClickListener {
            launch(Dispatchers.Main) {
                // As in doLogout, the NOTIFY_LOGOUT handler is registered first, so this screen
                // closes when deactivation logs the user out.
                UserCenter.registerActionHandler(LoginAction.NOTIFY_LOGOUT) {
                    finish()
                }
                UserCenter.deactivateAccount(activity = this@SettingsActivity)
            }
        }
    }

    /**
     * 点击标题栏四次显示在线开发者模式的密码输入弹窗
     * 若当前是在线开发者模式则取消激活
     */
    fun onTitleClick() {
        // Debug builds ignore title taps entirely, so the counter never moves there.
        if(AppInfo.isDebug) {
            return
        }

        // Pre-increment makes the fourth tap reach DEFAULT_CLICK_COUNT; the counter then resets,
        // so each further toggle needs four more taps.
        if(++clickCount == DEFAULT_CLICK_COUNT) {
            // 当前是在线开发者模式则取消激活
            if(AppInfo.getOnlineDevEnable()) {
                AppInfo.setOnlineDevEnable(false)
                Resource.getString(R.string.online_dev_disable_tip).showToast()
            } else {
                // 显示密码输入弹窗
                val dialog = InputOnlinePswdDialog()
                // The dialog hands back the typed text on dismiss; only an exact match with
                // devPassword enables the mode, and any other input is ignored without a message.
                dialog.onDismissListener = { password ->
                    if(password == devPassword) {
                        AppInfo.setOnlineDevEnable(true)
                        Resource.getString(R.string.online_dev_enable_tip).showToast()
                    }
                }
                dialog.show(supportFragmentManager, null)
            }

            clickCount = 0
        }
    }

    fun initProtocolDisplay() {
        // With the flag off the protocol links are hidden; with it on, both URLs are read once at
        // setup and a blank URL makes its tap do nothing.
        if (ConfigUtils.readBoolConfig("dual_protocol_enable", false)) {
            llInfoList.visible()
            val collectionProtocolUrl = ConfigUtils.readStringConfig("collection_protocol_url", "")
            val shareProtocolUrl = ConfigUtils.readStringConfig("share_protocol_url", "")
            tvCollect.setOnThrottleClickListener {
                if (collectionProtocolUrl.isNotBlank()){
                    openWebViewUrl(collectionProtocolUrl)
                }
            }

            tvShare.setOnThrottleClickListener {
                if (shareProtocolUrl.isNotBlank()){
                    openWebViewUrl(shareProtocolUrl)
                }
            }
        } else {
            llInfoList.gone()
        }

    }

    companion object {
        const val TAG = "SettingsActivity"
        /**
         * Number of title taps that toggles online developer mode in onTitleClick.
         */
        const val DEFAULT_CLICK_COUNT = 4
        fun start(context: Context) {
            context.startActivity(Intent(context, SettingsActivity::class.java))
        }
    }
}
