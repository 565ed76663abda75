/*
 * Wraps the login SDK and the cached user data behind one singleton: it starts logins, chains
 * login with account linking in fullLogin, logs out, and exposes read-only views of
 * UserDataSpace's LiveData. Every login path first waits for isSDKInited, polling every DELAY_TIME
 * ms; some other code must set that flag to true. Results of interactive logins come back through
 * handlers registered with LoginManager (per LoginAction) or UserApiManager (user updates), so
 * callers register them before realLogin runs. fullLogin serializes overlapping callers with
 * fullLoginLock and queues their callbacks in fullLoginPendingCallback, and fullLoginCallback
 * delivers and clears that queue once.
 */
package com.tmall.campus.user

import android.app.Activity
import android.content.Context
import android.os.Bundle

import androidx.annotation.MainThread
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData

import com.ali.user.mobile.helper.ActivityUIHelper
import com.ali.user.open.service.impl.SessionManager
import com.taobao.login4android.Login
import com.taobao.login4android.broadcast.LoginAction
import com.tmall.campus.baseapi.eventbus.LiveEventBus
import com.tmall.campus.configcenter.ConfigUtils
import com.tmall.campus.ui.widget.dialog.BaseLoadingDialogFragment
import com.tmall.campus.user.biz.CertificationResult
import com.tmall.campus.user.biz.PreferenceInfo
import com.tmall.campus.user.biz.UserApiManager
import com.tmall.campus.user.biz.UserDataSpace
import com.tmall.campus.user.biz.UserInfo
import com.tmall.campus.user.biz.UserPreferenceInfo
import com.tmall.campus.user.preference.CommonPreferences
import com.tmall.campus.user.preference.UserPreferences
import com.tmall.campus.user.ucc.UCCApiManger
import com.tmall.campus.utils.AppInfo
import com.tmall.campus.utils.extensions.launch
import com.tmall.campus.utils.safeResume

import java.util.Vector
import java.util.concurrent.atomic.AtomicBoolean

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlinx.coroutines.withContext

object UserCenter {

    const val TAG = "UserCenter"

    /**
     * Set to true by realLogin and never reset in this object; it is volatile because realLogin
     * may run on an IO thread.
     */
    @Volatile
    var userLoginOp: Boolean = false

    const val CONFIG_DEFAULT_AVATAR = "user_default_avatar"

    const val DEFAULT_USER_AVATAR =
        "https://gw.alicdn.com/imgextra/i3/O1CN01jHuVVf1GGYYvLnrB7_!!6000000000595-2-tps-240-240.png"

    /**
     * Poll interval in milliseconds for the wait loops in ensureLoginSDKInited and autoLoginSync.
     */
    const val DELAY_TIME = 10L

    /**
     * True while a full login flow is running; only fullLoginCallback sets it back to false.
     */
    private val fullLoginLock = AtomicBoolean(false)

    /**
     * Holds the callback of every fullLogin call made while a flow runs, null ones included; null
     * entries are skipped when results are delivered.
     */
    private val fullLoginPendingCallback = Vector<UserCallback?>()

    /**
     * Both wait loops spin on this flag with no timeout, so a login never proceeds until it
     * becomes true.
     */
    @Volatile
    var isSDKInited: Boolean = false

    fun registerActionHandler(action: LoginAction, handler: (() -> Unit)?) {
        LoginManager.registerHandler(action, handler)
    }

    /**
     * 注册全局Action监听
     * @param handler 回调函数，(action: LoginAction, isSuccess: Boolean) -> Unit
     */
    fun registerGlobalActionHandler(handler: ((LoginAction, Boolean) -> Unit)?) {
        LoginManager.registerGlobalHandler(handler)
    }

    fun registerUserUpdateHandler(callback: UserCallback) {
        UserApiManager.registerCallback(callback)
    }

    fun unregisterUserUpdateHandler(callback: UserCallback) {
        UserApiManager.unregisterCallback(callback)
    }

    /**
     * Returns once the SDK login has been launched, not when the user finishes; the outcome
     * arrives only through the registered handlers.
     */
    suspend fun startLogin() {
        withContext(Dispatchers.IO) {
            ensureLoginSDKInited()
            realLogin()
        }
    }

    suspend fun login() = startLogin()

    fun isTrustTBLogin() = UCCApiManger.isTrustTBLogin

    /**
     * 该方法会确保用户完成了校园公关和淘宝账号的关联。
     * 如果用户没有关联淘宝账号，则会弹出关联淘宝的弹窗
     */
    suspend fun fullLogin(activity: AppCompatActivity, callback: UserCallback?) {
        UserLogger.d("start full login flow")
        // The callback is queued before the lock check, so a second caller's callback is still
        // answered when the first flow ends.
        fullLoginPendingCallback.add(callback)
        // 如果前面已经调用过fullLogin，然后流程还没结束，不需要重复处理
        if (!fullLoginLock.compareAndSet(false, true)) {
            UserLogger.d("full login has started, add pending callback")
            return
        }

        // These three states are read once at the start; isBindTB itself also requires a valid
        // session.
        val isLogin = isLogin()
        val isBindTB = isBindTB()
        val isTrust = isTrustTBLogin()

        // Shows a progress dialog, then runs trustLogin; result code 0 counts as success, and the
        // dialog is dismissed after the queued callbacks have been answered.
        fun bindTaoBaoFlow() {
            UserLogger.d("start bind taobao flow")
            val helper = ActivityUIHelper(activity)
            helper.showProgressDialog(
                activity,
                activity.getString(R.string.user_trust_login_tooltip),
                true
            )
            UCCApiManger.trustLogin(activity) { code, _ ->
                fullLoginCallback(code == 0)
                helper.dismissProgressDialog()
            }
        }

        // Example: logged in and bound but isTrust false does not finish here and goes on to
        // bindTaoBaoFlow.
        if (isLogin && isBindTB && isTrust) {
            UserLogger.d("full login success")
            fullLoginCallback(true)
            return
        }

        // 已经登录了，需要弹出淘宝关联的弹窗
        if (isLogin) {
            bindTaoBaoFlow()
        } else {
            UserLogger.d("not login, start login first")
            // 没有登录，需要先登录，然后再弹出淘宝关联的弹窗
            val userCallback = object : UserCallback {
                // Fires on a user info update after login; only a true result moves on to linking,
                // so a failed login releases all waiting callers with false.
                override fun callback(result: Boolean) {
                    UserLogger.d("user login result: $result")
                    if (result) {
                        bindTaoBaoFlow()
                    } else {
                        fullLoginCallback(false)
                    }
                }
            }
            // Both handlers are registered before startLogin so that an early result or cancel is
            // not missed; on cancel, the callers get false and the update handler is removed.
            registerUserUpdateHandler(userCallback)
            registerActionHandler(LoginAction.NOTIFY_LOGIN_CANCEL) {
                fullLoginCallback(false)
                unregisterUserUpdateHandler(userCallback)
                UserLogger.d("user login cancel, abort")
            }
            // 启动登录流程
            startLogin()
        }
    }

    /**
     * Suspends until either a user update or a login cancel arrives; both paths resume through
     * safeResume. It calls realLogin directly, without waiting for SDK init.
     */
    suspend fun campusLogin() = suspendCancellableCoroutine<Boolean> { cont ->
        val campusLogin = object: UserCallback {
            override fun callback(result: Boolean) {
                cont.safeResume(result)
            }
        }

        registerUserUpdateHandler(campusLogin)
        registerActionHandler(LoginAction.NOTIFY_LOGIN_CANCEL) {
            unregisterUserUpdateHandler(campusLogin)
            UserLogger.d("user login cancel, abort")
            cont.safeResume(false)
        }
        realLogin()
    }

    fun fullLoginCallback(result: Boolean) {
        // Callbacks run in the order they were added. The lock is released only after clearing, so
        // a fullLogin arriving meanwhile starts a fresh flow and its callback is not dropped by
        // this clear.
        fullLoginPendingCallback.forEach { it?.callback(result) }
        fullLoginPendingCallback.clear()
        fullLoginLock.compareAndSet(true, false)
    }

    /**
     * Returns the shown fragment so the caller can dismiss it later.
     */
    fun showLoadingDialog(activity: FragmentActivity): DialogFragment {
        val msg = activity.getString(R.string.user_start_login_tooltip)
        return BaseLoadingDialogFragment.newInstance(msg).apply {
            show(activity.supportFragmentManager, "UserCenter")
        }
    }

    /**
     * Runs on IO in the app context's scope; unlike realLogin, it calls Login.login with false and
     * no config bundle.
     */
    fun autoLogin() = AppInfo.getAppContext().launch(Dispatchers.IO) {
        ensureLoginSDKInited()
        Login.login(false)
        UserLogger.d("start auto login")
    }

    /**
     * 统一的登出入口
     */
    @MainThread
    suspend fun logout(isNeedConfirm: Boolean = false, activity: AppCompatActivity? = null) {
        // The confirm dialog is shown only when both the flag is set and an activity is given;
        // with a null activity the logout goes ahead without asking.
        if (isNeedConfirm && activity != null) {
            // Without a confirm (the dialog's positive button) nothing is logged out.
            if (!DialogFactory.confirmLogout(activity)) {
                return
            }
        }
        // doLogout is called without an activity here, so Login.logout receives null.
        doLogout()
        UserTracker.reportLogout()
    }

    /**
     * 具体的登出操作
     */
    suspend fun doLogout(activity: AppCompatActivity? = null) {
        // The linked-account session is ended first, then the main login, then local user data is
        // wiped, and only then is NOTIFY_LOGOUT posted, so listeners already see the cleared
        // state.
        withContext(Dispatchers.IO) {
            tbLogout()
            Login.logout(activity)
            UserDataSpace.clearAll()
            LiveEventBus.send(LoginAction.NOTIFY_LOGOUT, false)
        }
    }

    /**
     * 淘宝登出
     */
    internal fun tbLogout() {
        SessionManager.logout("taobao")
        UCCApiManger.tbLogout()
    }

    /**
     * Suspending form of isLoginSync that moves the session check onto IO.
     */
    suspend fun isLogin() = withContext(Dispatchers.IO) {
        Login.checkSessionValid()
    }

    fun isLoginSync() = Login.checkSessionValid()

    suspend fun getUID() = withContext(Dispatchers.IO) {
        Login.getUserId()
    }

    fun getUIDSync() = Login.getUserId()

    fun isQRLoginUrl(url: String): Boolean = Login.isQRLoginUrl(url)
    fun qrLogin(context: Context, url: String) {
        Login.qrLogin(context, url)
    }

    suspend fun getLoginPhone() = withContext(Dispatchers.IO) {
        Login.getLoginPhone()
    }

    /**
     * Uses delay rather than sleep, so the waiting coroutine can be cancelled and does not block
     * its thread.
     */
    suspend fun ensureLoginSDKInited() {
        while (!isSDKInited) {
            delay(DELAY_TIME)
        }
    }

    fun bindTaoBao(activity: Activity, callback: ((Int, String?) -> Unit)) {
        UCCApiManger.bindTaoBao(activity, callback)
    }

    /**
     * Unlike isBindTB, this checks only the cached user info and ignores whether the session is
     * still valid.
     */
    fun checkBindTaoBao() = UserDataSpace.currentUserInfo.value?.taobaoInfo != null

    /**
     * 同步版本，仅限同步流程使用
     */
    fun autoLoginSync() {
        // Blocks the calling thread in DELAY_TIME steps until the SDK flag is set.
        while (!isSDKInited) {
            Thread.sleep(DELAY_TIME)
        }
        realLogin()
    }

    fun realLogin() {
        // Marked before the SDK call, so the flag is already true while the login UI is up.
        userLoginOp = true
        val taobaoConfig = Bundle()
        //将页面的登陆类型传递给阿里登陆app
        //唤起的登陆类型，这里直接默认一律点击一键登陆样式
        taobaoConfig.putString("pageLoginType", "pageOnekeyLogin")
        // The bundle asks the SDK to open its one-tap login page for every interactive login
        // started here.
        Login.login(true, taobaoConfig)
    }

    /**
     * 淘宝侧注销流程 h5操作
     */
    fun deactivateAccount(activity: AppCompatActivity) {
        // After the account-cancel page reports success, a NOTIFY_LOGOUT handler that finishes the
        // activity is registered first, so it is in place before doLogout runs.
        registerActionHandler(LoginAction.NOTIFY_H5_CANCEL_SITE_ACCOUNT_SUCCESS) {
            activity.launch(Dispatchers.Main) {
                registerActionHandler(LoginAction.NOTIFY_LOGOUT) {
                    activity.finish()
                }
                doLogout()
            }
        }
        // Opens the SDK's account-cancel page; reportDeactivate runs as soon as the page is
        // launched, not after it succeeds.
        Login.navByScene(activity, "h5CancelSiteAccount")
        UserTracker.reportDeactivate()
    }

    fun getUserLiveData(): LiveData<UserInfo> {
        return UserDataSpace.currentUserInfo
    }

    // Property forms of the getters below, for callers that read them as properties.
    val userLiveData: LiveData<UserInfo> @JvmName("userLiveDataProp") get() = getUserLiveData()
    /**
     * JvmName is needed because the default getter names, such as getStudentAuthStatus, would
     * clash with the explicit functions of the same JVM signature.
     */
    val studentAuthStatus: String? @JvmName("studentAuthStatusProp") get() = getStudentAuthStatus()
    val seniorStudentAuthStatus: String? @JvmName("seniorStudentAuthStatusProp") get() = getSeniorStudentAuthStatus()
    val UIDSync: String? @JvmName("uidSyncProp") get() = getUIDSync()
    val defaultAvatar: String @JvmName("defaultAvatarProp") get() = getDefaultAvatar()
    val nickName: String? @JvmName("nickNameProp") get() = getNickName()
    val avatarUrl: String? @JvmName("avatarUrlProp") get() = getAvatarUrl()
    val userRecommendStatusLiveData: MutableLiveData<UserPreferenceInfo> @JvmName("userRecommendStatusLiveDataProp") get() = getUserRecommendStatusLiveData()
    val communityUserAuthInfo: MutableLiveData<CertificationResult> @JvmName("communityUserAuthInfoProp") get() = getCommunityUserAuthInfo()

    fun updateUserInfoSilence() = UserApiManager.updateUserInfo()

    /**
     * Any exception from the session read, including the one thrown by !! on a null phone, falls
     * back to Login.getLoginPhone, and a null there throws out of this function.
     */
    fun getOriginLoginPhone(): String =
        try {
            com.taobao.login4android.session.SessionManager.getInstance(AppInfo.getAppContext()).loginPhone!!
        } catch (e: Exception) {
            Login.getLoginPhone()!!
        }

    /**
     * Uses the config center value when one is set, otherwise the built-in constant.
     */
    fun getDefaultAvatar() = ConfigUtils.readStringConfig(CONFIG_DEFAULT_AVATAR, DEFAULT_USER_AVATAR)

    fun getDefaultNick() = UserDataSpace.getDefaultNick()

    /**
     * 是否已经关联淘宝
     */
    fun isBindTB(): Boolean {
        // Requires both a valid session and linked-account info on the cached user, so stale
        // cached data after a session expiry still gives false.
        return isLoginSync() && UserDataSpace.currentUserInfo.value?.taobaoInfo != null
    }

    fun isStudentAuthSuccess(): Boolean {
        // Only the exact status "authSuccess" counts; a missing user or auth record gives null and
        // therefore false.
        return getStudentAuthStatus() == "authSuccess"
    }

    /**
     * A missing user defaults to false.
     */
    fun isStudentOrSeniorAuthed(): Boolean =
        getUserLiveData().value?.isStudentOrSeniorAuthed() ?: false


    /**
     * 获取当前用户的学生认证状态，
     * 判断用户认证状态，请使用 [isStudentAuthSuccess]
     */
    fun getStudentAuthStatus(): String? {
        return UserDataSpace.currentUserInfo.value?.studentAuth?.authStatus
    }

    /**
     * 获取官方高认账号信息
     * 判断用户高认身份，请使用 [isStudentOrSeniorAuthed]
     */
    fun getSeniorStudentAuthStatus(): String? {
        return UserDataSpace.currentUserInfo.value?.seniorStudentAuth?.authStatus
    }

    fun getStudentCampus(): String? {
        return UserDataSpace.currentUserInfo.value?.studentAuth?.campusName
    }

    fun getNickName(): String? {
        return UserDataSpace.currentUserInfo.value?.campusNickName
    }

    fun getAvatarUrl(): String? {
        return UserDataSpace.currentUserInfo.value?.avatarUrl
    }

    /*
     * 推荐状态LiveData
     */
    fun getUserRecommendStatusLiveData(): MutableLiveData<UserPreferenceInfo> {
        return UserDataSpace.userPreferenceInfo
    }

    /*
     * 社区认证信息
     */
    fun getCommunityUserAuthInfo(): MutableLiveData<CertificationResult> {
        return UserDataSpace.communityAuthInfo
    }

    /*
     * 更新推荐开关状态
     */
    fun updateRecommendStatus(open: Boolean) {
        UserPreferences.setRecommendSwitchStatus(open)
    }

    /**
     * 更新社区认证信息
     */
    fun updateCommunityAuthInfo() {
        UserPreferences.updateCommunityStudentAuthInfo()
    }

    /*
     * 广告推荐LiveData
     */
    fun getAdvertisementLiveData(): MutableLiveData<PreferenceInfo> = UserDataSpace.adPreferenceInfo

    /*
     * 移动网络偏好LiveData
     */
    fun getMobileNetPreferenceLiveData(): MutableLiveData<PreferenceInfo> = UserDataSpace.mobilePreferenceInfo

    fun updateCommonStatus(profileId: String, profileKey: String, profileValue: Boolean) {
        CommonPreferences.updateCommonSwitchStatus(profileId, profileKey, profileValue)
    }

    fun getMemberInfo(): UserInfo.MemberInfo? = UserDataSpace.currentUserInfo.value?.memberInfo

    fun isVip(): Boolean {
        val memberInfo = getMemberInfo()
        // expired must be exactly false, so a null expired flag means not VIP; the equality check
        // also smart-casts memberInfo to non-null.
        return memberInfo?.cardType == "BASIC" && memberInfo.expired == false
    }

    fun isSVip(): Boolean {
        val memberInfo = getMemberInfo()
        return memberInfo?.cardType == "PREMIUM" && memberInfo.expired == false
    }

    /**
     * 用户信息完整性判断
     */
    fun isInfoCompleted(): Boolean {
        // Missing user info or missing social info both count as incomplete.
        val socialInfo = UserDataSpace.currentUserInfo.value?.socialInfo ?: return false
        val userInfo = UserDataSpace.currentUserInfo.value ?: return false
        //头像、昵称、认证、个人简介、性别、院系、个人标签、出生日期
        if ((userInfo.avatarUrl.isNullOrBlank())
            || (userInfo.campusNickName.isNullOrBlank() && userInfo.midNickName.isNullOrBlank())
            || (userInfo.studentAuth?.campusName.isNullOrBlank())
            || (socialInfo.introduction.isNullOrBlank())
            || socialInfo.sex == null
            || (socialInfo.departmentName.isNullOrBlank())
            || (socialInfo.personalityTags.isNullOrEmpty())
            || (socialInfo.birthday.isNullOrBlank())
        ) {
            // Example: a user with every field filled but an empty personalityTags list is
            // incomplete. A nickname is satisfied by either campusNickName or midNickName.
            return false
        }
        return true
    }

}
