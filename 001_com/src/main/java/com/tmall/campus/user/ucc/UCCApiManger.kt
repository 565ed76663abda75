/*
 * Wraps the Ali member SDK for Taobao account binding, trust login and logout. init must run
 * first: it picks the environment and configures the SDK, and once init succeeds it registers
 * UCCDataProvider, which fetches a link token from the backend on demand. bindTaoBao and
 * trustLogin share one callback queue and one lock, so only one of them talks to the SDK at a
 * time, and callers arriving meanwhile wait for that result. callbackTrustLoginResult drains the
 * queue and releases the lock, and each SDK success or failure also sets isTrustTBLogin.
 */
package com.tmall.campus.user.ucc

import android.app.Activity
import android.content.Context
import com.ali.user.open.core.AliMemberSDK
import com.ali.user.open.core.callback.InitResultCallback
import com.ali.user.open.core.callback.MemberCallback
import com.ali.user.open.core.config.ConfigManager
import com.ali.user.open.core.config.Environment
import com.ali.user.open.mtop.UccRemoteLogin
import com.ali.user.open.ucc.UccCallback
import com.ali.user.open.ucc.UccDataProvider
import com.ali.user.open.ucc.UccService
import com.taobao.android.sns4android.SNSAuth
import com.taobao.android.sns4android.SNSPlatform
import com.tmall.campus.apicenter.APICall
import com.tmall.campus.apicenter.APICallback
import com.tmall.campus.apicenter.APICenter
import com.tmall.campus.apicenter.APIResponse
import com.tmall.campus.user.R
import com.tmall.campus.user.UserLogger
import com.tmall.campus.user.UserTracker
import com.tmall.campus.user.biz.UserApiManager
import com.tmall.campus.utils.AppInfo
import com.tmall.campus.utils.ToastUtils
import org.json.JSONObject
import java.util.Vector
import java.util.concurrent.atomic.AtomicBoolean

object UCCApiManger {

    const val SITE = "tmall_campus"
    const val ERROR_TOKEN_EMPTY = 1001
    const val ERROR_TOKEN_GET_FAILED = 1002
    const val DATA_TOKEN = "linkToken"

    /**
     * Set true by a successful bind or trust login and false by a failure or tbLogout; volatile so
     * reads on any thread see the latest write.
     */
    @Volatile
    var isTrustTBLogin = false

    /**
     * Held from the start of a bind or trust login until callbackTrustLoginResult; compareAndSet
     * lets only the first of several concurrent callers proceed.
     */
    private val trustLoginLock = AtomicBoolean(false)
    /**
     * Pending result listeners, including null entries from callers that passed none; Vector
     * synchronizes add and clear.
     */
    private val trustLoginCallbacks = Vector<((errorCode: Int, message: String?) -> Unit)?>()

    /**
     * Returns PRE only when AppInfo.env equals the PRE ordinal; any other value, including an
     * unrecognised one, maps to ONLINE.
     */
    fun getEnv() =
        if (AppInfo.env != Environment.PRE.ordinal) Environment.ONLINE else Environment.PRE

    fun init(context: Context) {
        AliMemberSDK.setEnvironment(getEnv())

        //设置appKey索引
        ConfigManager.setAppKeyIndex(0, 2)
        //不将sid注册到默认mtop实例
        ConfigManager.getInstance().setRegisterSidToMtopDefault(false)

        //使用淘宝站点的UCC登录实现
        UccRemoteLogin.getUccLoginImplWithSite("taobao")

        // The data provider and SNS setup happen only in the success callback, so a failed init
        // leaves UccService without the token provider.
        AliMemberSDK.init(context, SITE, object : InitResultCallback {
            override fun onSuccess() {
                AliMemberSDK.getService(UccService::class.java)
                    .setUccDataProvider(UCCDataProvider())
                SNSAuth.init(SNSPlatform.PLATFORM_TAOBAO, "", "", "")
                UserLogger.d("ucc sdk init success")
            }

            override fun onFailure(code: Int, message: String?) {
                UserLogger.d("ucc sdk init failed, code: $code, message: $message")
            }
        })
        UserLogger.d("ucc sdk init started")
    }

    fun bindTaoBao(activity: Activity, callback: ((errorCode: Int, message: String?) -> Unit)? = null) {
        // Start is reported on every call, even one that then joins an operation already in
        // progress.
        UserTracker.reportBind(UserTracker.EVENT_BIND_START, true)
        // The callback is queued before the lock check, so a call that aborts still receives the
        // result of whichever bind or trust login is running.
        trustLoginCallbacks.add(callback)
        if (!trustLoginLock.compareAndSet(false, true)) {
            UserLogger.d("trust login is processing...abort")
            return
        }
        val service = AliMemberSDK.getService(UccService::class.java)
        // If UccService is null, the elvis branch reports -999 to every queued callback and
        // releases the lock.
        service?.bind(activity, "taobao", object : UccCallback {
            override fun onSuccess(site: String?, data: Map<Any, Any>?) {
                isTrustTBLogin = true
                callbackTrustLoginResult(CODE_SUCCESS, MSG_SUCCESS)
                UserLogger.d("taobao bind success")
                UserTracker.reportBind(UserTracker.EVENT_BIND_SUCCESS, true)
                UserApiManager.updateUserInfo()
            }

            override fun onFail(site: String?, errorCode: Int, errorMsg: String?) {
                isTrustTBLogin = false
                callbackTrustLoginResult(errorCode, errorMsg)
                UserLogger.d("taobao bind failed, site: $site, errorCode: $errorCode, errorMsg: $errorMsg")
                // Cancel codes get no toast; any other failure shows the SDK message, or the
                // bundled string when that message is null or empty.
                if (errorCode != CODE_USER_CANCEL && errorCode != CODE_H5_USER_CANCEL) { //用户手动取消
                    val error = if (errorMsg.isNullOrEmpty()) {
                        activity.resources.getString(R.string.user_bind_taobao_error_toast)
                    } else {
                        errorMsg
                    }
                    ToastUtils.showToast(error)
                }
                UserTracker.reportBind(
                    UserTracker.EVENT_BIND_FAILED,
                    false,
                    errorCode.toString(),
                    errorMsg.toString()
                )
            }
        }) ?: callbackTrustLoginResult(-999, "unknown error")
    }

    internal fun trustLogin(
        activity: Activity,
        callback: ((errorCode: Int, message: String?) -> Unit)? = null
    ) {
        // Shares the queue and lock with bindTaoBao, so a trust login requested while a bind runs
        // receives the bind's result instead.
        trustLoginCallbacks.add(callback)
        if (!trustLoginLock.compareAndSet(false, true)) {
            UserLogger.d("trust login processing...abort")
            return
        }
        UserTracker.reportLogin(UserTracker.EVENT_TAOBAO_TRUST_LOGIN)
        AliMemberSDK.getService(UccService::class.java)
            ?.trustLogin(activity, "taobao",
                object : UccCallback {
                    override fun onSuccess(site: String?, data: Map<Any, Any>?) {
                        isTrustTBLogin = true
                        callbackTrustLoginResult(CODE_SUCCESS, MSG_SUCCESS)
                        UserTracker.reportLogin(UserTracker.EVENT_TAOBAO_TRUST_LOGIN_SUCCESS)
                        UserLogger.d("taobao trust login success")
                    }

                    override fun onFail(site: String?, errorCode: Int, errorMsg: String?) {
                        isTrustTBLogin = false
                        callbackTrustLoginResult(errorCode, errorMsg)
                        UserTracker.reportLogin(
                            UserTracker.EVENT_TAOBAO_TRUST_LOGIN_FAILED,
                            "$errorCode, $errorMsg"
                        )
                        UserLogger.d("taobao trust login failed, site: $site, errorCode: $errorCode, errorMsg: $errorMsg")
                    }
                }) ?: callbackTrustLoginResult(-999, "unknown error")
    }

    /**
     * Notifies every queued listener with the same code and message, then empties the queue and
     * only then releases the lock so the next bind or trust login can start; compareAndSet(true,
     * false) does nothing if the lock is already free.
     */
    fun callbackTrustLoginResult(errorCode: Int, message: String?) {
        trustLoginCallbacks.forEach {
            it?.invoke(errorCode, message)
        }
        trustLoginCallbacks.clear()
        trustLoginLock.compareAndSet(true, false)
    }

    fun tbLogout() {
        AliMemberSDK.getService(UccService::class.java).logout(AppInfo.appContext, "taobao")
        isTrustTBLogin = false
    }


    class UCCDataProvider : UccDataProvider {
        /**
         * Fetches a fresh link token through UCCTokenService each time the SDK asks; every
         * response or transport failure is turned into an onSuccess or onFailure on the SDK
         * callback.
         */
        override fun getUserToken(site: String?, callback: MemberCallback<String>) {
            APICenter.get().create(UCCTokenService::class.java).getUccToken()
                .enqueue(object : APICallback<JSONObject> {
                    override fun onResponse(call: APICall<JSONObject>, response: APIResponse<JSONObject>) {
                        if (!response.isSuccessful) {
                            callback.onFailure(ERROR_TOKEN_GET_FAILED, "request failed!")
                        } else {
                            try {
                                // A body without linkToken makes getString throw and lands in the
                                // catch as ERROR_TOKEN_EMPTY; a null body yields null and the same
                                // code through the empty check.
                                val linkToken = response.body()?.getString(DATA_TOKEN)
                                if (linkToken.isNullOrEmpty()) {
                                    callback.onFailure(ERROR_TOKEN_EMPTY, "empty token!")
                                } else {
                                    callback.onSuccess(linkToken)
                                }
                            } catch (e: Exception) {
                                callback.onFailure(ERROR_TOKEN_EMPTY, e.message)
                            }

                        }
                    }

                    override fun onFailure(call: APICall<JSONObject>?, t: Throwable?) {
                        // Transport failures map to ERROR_TOKEN_GET_FAILED with the throwable's
                        // message, which may be null.
                        callback.onFailure(ERROR_TOKEN_GET_FAILED, t?.message)
                    }
                })
        }
    }

}
