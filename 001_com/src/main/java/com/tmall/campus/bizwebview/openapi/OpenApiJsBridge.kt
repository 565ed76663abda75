/*
 * Serves as a WindVane JS bridge plugin that lets web pages call native features: scanning, route
 * planning via AMapUtils, payments through AliPay and BankABCCaller, the system browser, and user
 * identity, student-auth and token lookups. execute maps the action string to one handler and
 * passes along the raw JSON params string and the WVCallBackContext. Every handler except
 * openScanCode runs inside callback?.launch, so with a null callback its block never runs.
 * Handlers that need a logged-in user check UserCenter.isLogin first and then read
 * UserCenter.userLiveData. Results and errors go back to the page through safeSuccess or safeError
 * on the same callback.
 */
package com.tmall.campus.bizwebview.openapi

import android.app.Activity
import android.taobao.windvane.jsbridge.WVApiPlugin
import android.taobao.windvane.jsbridge.WVCallBackContext
import android.taobao.windvane.jsbridge.WVResult
import androidx.fragment.app.FragmentActivity
import com.alibaba.fastjson.JSON
import com.example.caller.BankABCCaller
import com.tmall.campus.apicenter.APICenter
import com.tmall.campus.bizwebview.R
import com.tmall.campus.bizwebview.openapi.bean.PathPlanParam
import com.tmall.campus.bizwebview.plugin.Navigator
import com.tmall.campus.cashier.AliPay
import com.tmall.campus.route.RoutePath
import com.tmall.campus.route.openSystemBrowser
import com.tmall.campus.ui.util.AMapUtils
import com.tmall.campus.ui.util.Resource
import com.tmall.campus.ui.widget.dialog.BottomTextListDialog
import com.tmall.campus.user.UserCenter
import com.tmall.campus.user.biz.UserDataSpace
import com.tmall.campus.utils.extensions.launch
import com.tmall.campus.utils.extensions.safeError
import com.tmall.campus.utils.extensions.safeSuccess
import org.json.JSONObject

class OpenApiJsBridge : WVApiPlugin() {
    
    /**
     * Action strings are the exact values a page sends as action, and execute matches them by
     * case-sensitive string equality.
     */
    companion object {
        const val ACTION_OPEN_SYSTEM_BROWSER = "openSystemBrowser"

        /**
         * 登录相关
         */
        const val ACTION_GET_OPEN_USER_ID = "getOpenUserId"
        const val ACTION_GET_AUTH_TOKEN = "getAuthToken"

        /**
         * 获取学生认证信息
         */
        const val ACTION_GET_STUDENT_AUTH_INFO = "getStudentAuthInfo"

        /**
         * 支付功能
         */
        const val ACTION_START_PAY = "startPay"
        const val ACTION_ABC_PAY = "abcPay"

        /**
         * 扫码
         */
        const val ACTION_SCAN_CODE = "scanCode"

        /**
         * 拍照
         */
        const val ACTION_TAKE_PHOTO = "takePhoto"

        // 芝麻信用
        const val ACTION_SESAME_CREDIT = "sesameCredit"

        // 行间跳转高德
        const val ACTION_PATH_PLAN = "pathPlan"

        const val ACTION_CLOSE_PAGE = "closePage"
        const val ACTION_GET_CAMPUS = "getCampus"
        const val ACTION_GET_MY_LOCATION = "getMyLocation"
        const val PLUGIN_NAME = "CampusOpenAPI"

        /**
         * Key under which getOpenUserId returns the id in its result object.
         */
        const val KEY_OPEN_USER_ID = "openUserId"
    }


    /**
     * Every branch returns true, so the bridge always reports the call as handled. An unsupported
     * action such as "foo" is answered with the error "the method: foo is not supported!", and a
     * null callback gets no reply.
     */
    override fun execute(action: String?, params: String?, callback: WVCallBackContext?): Boolean {
        return when (action) {
            ACTION_SCAN_CODE -> {
                openScanCode(callback)
                true
            }
            ACTION_PATH_PLAN -> {
                openPathPlan(params, callback)
                true
            }
            ACTION_SESAME_CREDIT -> {
                openSesameCredit(params, callback)
                true
            }
            ACTION_ABC_PAY -> {
                openAbcPay(params, callback)
                true
            }
            ACTION_GET_STUDENT_AUTH_INFO -> {
                getStudentAuthInfo(callback)
                true
            }
            ACTION_OPEN_SYSTEM_BROWSER -> {
                openSystemBrowser(params, callback)
                true
            }
            ACTION_GET_OPEN_USER_ID -> {
                getOpenUserId(callback)
                true
            }
            ACTION_GET_AUTH_TOKEN -> {
                getAuthToken(callback)
                true
            }
            else -> {
                if (callback != null) {
                    callback.safeError("the method: $action is not supported!")
                }
                true
            }
        }
    }

    /**
     * Requires the WebView's context to be a FragmentActivity; otherwise the block ends before any
     * reply. The page must send {"token": "..."}. A missing or blank token yields RET_PARAM_ERR,
     * and any exception inside the try maps to the same code.
     */
    fun openAbcPay(params: String?, callback: WVCallBackContext?) = callback?.launch {
        val activity = (callback.webview?.context as? FragmentActivity) ?: return@launch
        try {
            val jsonObject = JSON.parseObject(params)
            val token = jsonObject.getString("token")

            if (token.isNullOrBlank()) {
                callback.safeError(WVResult.RET_PARAM_ERR)
                return@launch
            }

            if (BankABCCaller.isBankABCAvaiable(activity)) {
                // Passes this app's package name and the current activity's class name, together
                // with the fixed "pay" string and the token.
                BankABCCaller.startBankABC(activity, activity.packageName, activity.javaClass.name, "pay", token)
            } else {
                // Reported when BankABCCaller says its app is unavailable: HY_PARAM_ERR with the
                // not_install_abc text and APP_NOT_INSTALLED.
                callback.safeError("HY_PARAM_ERR", Resource.getString(R.string.not_install_abc),"APP_NOT_INSTALLED")
            }
        } catch (e: Exception) {
            callback.safeError(WVResult.RET_PARAM_ERR)
        }
    }

    /**
     * @param params PathPlanParam
     */
    fun openPathPlan(params: String?, callback: WVCallBackContext?) = callback?.launch {
        val activity = (callback.webview?.context as? FragmentActivity) ?: return@launch
        val ctx = activity
        // The dialog holds exactly one item, chosen by whether AMapUtils.isInstallAMap reports the
        // app as installed.
        val dialogItems = if (AMapUtils.isInstallAMap()) {
            arrayListOf(Resource.getString(R.string.amap))
        } else {
            arrayListOf(Resource.getString(R.string.install_amap))
        }
        val dialog = BottomTextListDialog.newInstance(dialogItems)
        dialog.onClick = {
            if (it == Resource.getString(R.string.amap)) {
                try {
                    val pathPlanParam = JSON.parseObject(params, PathPlanParam::class.java)
                    AMapUtils.gotoAMap(
                        ctx,
                        pathPlanParam.slat,
                        pathPlanParam.slon,
                        pathPlanParam.sname,
                        pathPlanParam.dlat,
                        pathPlanParam.dlon,
                        pathPlanParam.dname,
                        pathPlanParam.t,
                        pathPlanParam.rideType
                    )
                    // Success, with null data, is reported as soon as gotoAMap returns.
                    callback.safeSuccess(null as JSONObject?)
                } catch (e: Exception) {
                    callback.safeError(WVResult.RET_PARAM_ERR)
                }
            } else if (it == Resource.getString(R.string.install_amap)) {
                // Opens the install route and reports AMAP_NOT_INSTALLED to the page right away.
                AMapUtils.gotoInstallAMap()
                callback.safeError("AMAP_NOT_INSTALLED")
            }
        }
        dialog.show(activity.supportFragmentManager, null)
    }

    /**
     * Unlike openAbcPay and openPathPlan, this handler needs only a plain Activity. An orderString
     * field is required. AliPay.callAliPay answers later through its lambda, giving success with
     * null data or an error carrying the message it passes back.
     */
    fun openSesameCredit(params: String?, callback: WVCallBackContext?) = callback?.launch {
        val activity = (callback.webview?.context as? Activity) ?: return@launch
        try {
            val jsonObject = JSON.parseObject(params)
            val orderString = jsonObject.getString("orderString")

            if (orderString.isNullOrBlank()) {
                callback.safeError(WVResult.RET_PARAM_ERR)
                return@launch
            }

            AliPay.callAliPay(activity, orderString) { success, msg ->
                if (success) {
                    callback.safeSuccess(null as JSONObject?)
                } else {
                    callback.safeError(msg)
                }
            }

        } catch (e: Exception) {
            callback.safeError(WVResult.RET_PARAM_ERR)
        }
    }

    fun openSystemBrowser(params: String?, callback: WVCallBackContext?) = callback?.launch {
        try {
            val jsonObject = JSON.parseObject(params)
            val uri = jsonObject.getString("uri")

            if (uri.isNullOrEmpty() || !uri.startsWith("http")) {
                callback.safeError(WVResult.RET_PARAM_ERR)
                return@launch
            }

            // Any exception from this call or from parsing is caught and reported as
            // RET_PARAM_ERR.
            callback.webview.context.openSystemBrowser(uri)
        } catch (e: Exception) {
            callback.safeError(WVResult.RET_PARAM_ERR)
        }
    }

    /**
     * Reads only the live user value, with no cache fallback. A logged-in user whose live data is
     * still null, or whose studentAuth is null, gets NOT_AUTH_INFO.
     */
    fun getStudentAuthInfo(callback: WVCallBackContext?) = callback?.launch {
        if (!UserCenter.isLogin()) {
            callback.safeError("NOT_LOGIN")
            return@launch
        }

        val userInfo = UserCenter.userLiveData.value
        if (userInfo?.studentAuth != null) {
            val studentAuth = userInfo.studentAuth
            // org.json's put drops the key when the value is null, so absent fields are missing
            // from the result rather than set to null.
            val data = JSONObject().apply {
                put("campusName", studentAuth?.campusName)
                put("authStatus", studentAuth?.authStatus)
                put("enrollmentTime", studentAuth?.enrollmentTime)
                put("passAuth", studentAuth?.passAuth)
                put("successBy", studentAuth?.successBy)
                put("ext", studentAuth?.ext)
            }
            callback.safeSuccess(data)
            return@launch
        }
        callback.safeError("NOT_AUTH_INFO")
    }

    fun getOpenUserId(callback: WVCallBackContext?) = callback?.launch {
        if (!UserCenter.isLogin()) {
            callback.safeError("NOT_LOGIN")
            return@launch
        }

        // The cached user info is only consulted when no live user info exists
        val userInfo = UserCenter.userLiveData.value
        val openUserId = if (userInfo != null) {
            userInfo.openUserId
        } else {
            UserDataSpace.getCacheUserInfo()?.openUserId
        }
        // When openUserId is null from both sources, put removes the key and the page receives an
        // empty object {} as success.
        val data = JSONObject().apply {
            put(KEY_OPEN_USER_ID, openUserId)
        }
        callback.safeSuccess(data)
    }

    /**
     * Not wrapped in launch, so it runs even with a null callback or context. The reply to the
     * page is left to Navigator.openPage, which receives the callback.
     */
    fun openScanCode(callback: WVCallBackContext?) {
        val ctx = callback?.webview?.context
        val uri = RoutePath.buildNativeRouteUri("/tools/scan")
        Navigator.openPage(ctx, uri, callback)
    }

    /**
     * Uses USER_NOT_LOGIN rather than the NOT_LOGIN code of the other handlers. A null service
     * call, response or body all give a null token and thus TOKEN_SERVICE_ERROR. On success, the
     * bare token string rather than a JSON object is passed to safeSuccess.
     */
    fun getAuthToken(callback: WVCallBackContext?) = callback?.launch {
        try {
            if (!UserCenter.isLogin()) {
                callback.safeError("USER_NOT_LOGIN")
                return@launch
            }

            val openApiResponse = APICenter.get().create(OpenApiService::class.java).getAuthToken()?.execute()

            val response = openApiResponse?.body()
            val token = response?.accessToken

            if (!token.isNullOrEmpty()) {
                callback.safeSuccess(token)
                return@launch
            }

            callback.safeError("TOKEN_SERVICE_ERROR")
        } catch (e: Exception) {
            e.printStackTrace()
            // Any thrown exception becomes an error whose text appends its message, e.g.
            // "OBTAIN_TOKEN_FAILED: timeout", or "OBTAIN_TOKEN_FAILED: null" when the message is
            // null.
            callback.safeError("OBTAIN_TOKEN_FAILED: ${e.message}")
        }
    }
}
