/*
 * Routes navigation requests from WindVane JS bridge calls, or from native callers, to native
 * screens, web pages, system settings, app markets or other apps, and reports the outcome through
 * the bridge callback. Bridge JSON is parsed into a Uri, which openPage dispatches by scheme; the
 * in-app "tmallcampus" scheme goes to openNativeUri, which dispatches again by "/host/path".
 * Login, Taobao binding and student authentication are asynchronous flows that register one-shot
 * listeners before starting, and answer the callback only once the user finishes. Those answers
 * are JSON objects built from the RESULT_* keys.
 */
package com.tmall.campus.bizwebview.plugin

import android.app.Activity
import android.content.Context
import android.net.Uri
import android.taobao.windvane.jsbridge.WVCallBackContext
import android.util.Log
import androidx.annotation.Keep
import androidx.appcompat.app.AppCompatActivity
import androidx.core.net.toUri
import com.alibaba.fastjson.JSON
import com.taobao.login4android.broadcast.LoginAction
import com.tmall.campus.baseschool.SchoolUtils
import com.tmall.campus.bizwebview.R
import com.tmall.campus.push.NotificationUtils
import com.tmall.campus.route.JumpPathUtils
import com.tmall.campus.route.LocalUrlConfig
import com.tmall.campus.route.LocalUrls
import com.tmall.campus.route.RoutePath
import com.tmall.campus.route.RouteTracker
import com.tmall.campus.route.Router
import com.tmall.campus.route.WVCallbackManager
import com.tmall.campus.route.openDeepLink
import com.tmall.campus.route.openSystemBrowser
import com.tmall.campus.route.openWebViewUrl
import com.tmall.campus.ui.widget.dialog.NormalConfirmDialog
import com.tmall.campus.user.AtomicLoginFlow
import com.tmall.campus.user.UserCallback
import com.tmall.campus.user.UserCenter
import com.tmall.campus.utils.AppInfo
import com.tmall.campus.utils.DeviceUtils
import com.tmall.campus.utils.extensions.launch
import com.tmall.campus.utils.extensions.safeError
import com.tmall.campus.utils.extensions.safeSuccess
import com.tmall.campus.webview.event.StandardEventDispatcher
import kotlin.coroutines.resume
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.suspendCancellableCoroutine
import org.json.JSONObject

object Navigator {
    const val TAG = "Navigator"

    /**
     * Query parameter on an http(s) link that, when exactly "true", opens the link in the system
     * browser instead of the in-app web view.
     */
    const val KEY_SYSTEM_BROWSER = "systembrowser"
    const val KEY_URL = "url"
    const val SCHEME_HTTP = "http"
    const val SCHEME_HTTPS = "https"
    const val SCHEME_APPSTORE = "appstore"
    const val RESULT_LOGIN = "isLoggedIn"
    const val RESULT_BIND_TAOBAO = "boundTaobao"

    /**
     * Runs on the IO dispatcher, and nothing runs when callback is null. A null or unparsable
     * params string throws inside the try and is reported as an error with the exception message;
     * an empty uri gets its own error.
     */
    fun openPage(params: String?, callback: WVCallBackContext?) = callback?.launch(Dispatchers.IO) {
        try {
            val navParams = JSON.parseObject(params, NavigatorParams::class.java)
            val uriStr = navParams.uri
            if (uriStr.isEmpty()) {
                callback.safeError("invalid uri!")
                return@launch
            }
            val uri = Uri.parse(uriStr)
            openPage(callback.webview?.context, uri, callback)
        } catch (e: Exception) {
            callback.safeError(e.message)
        }
    }

    /**
     * Sends at most one result to the callback per call, and every branch returns right after it.
     * Any scheme not matched below (http, https, appstore, tmallcampus) falls through to a
     * deep-link attempt. Exceptions are reported as an error with a null message.
     */
    fun openPage(context: Context?, uri: Uri, callback: WVCallBackContext? = null) {
        try {
            // A link with no scheme is treated as https before dispatch, so it opens in the web
            // view instead of trying a deep link.
            val newUri = if (uri.scheme.isNullOrEmpty())
                uri.buildUpon().scheme(SCHEME_HTTPS).build() else uri
            val uriStr = newUri.toString().trim()
            when (newUri.scheme) {
                "tmallcampus" -> { openNativeUri(context, newUri, callback); return }
                SCHEME_HTTP, SCHEME_HTTPS -> {
                    // Priority is system browser first, then the weex container, and otherwise the
                    // in-app web view; success is reported even when context is null and nothing
                    // opens.
                    if (newUri.getQueryParameter(KEY_SYSTEM_BROWSER) == "true") {
                        context?.let { it.openSystemBrowser(uriStr) }
                    } else if (uri.getQueryParameter("wh_weex") == "true") {
                        Router.navigation(context, "/weex/open", KEY_URL to uriStr)
                        // With weexPop=true, the current activity is closed after the weex page is
                        // opened, so the weex page takes its place.
                        if (uri.getQueryParameter("weexPop") == "true") (context as? Activity)?.finish()
                    } else context?.let { it.openWebViewUrl(uriStr) }
                    callback?.safeSuccess(null)
                    return
                }
                SCHEME_APPSTORE -> {
                    val appPkgName = newUri.host
                    if (!appPkgName.isNullOrEmpty()) {
                        DeviceUtils.goToAppMarket(AppInfo.appContext, appPkgName)
                        callback?.safeSuccess(null)
                        return
                    }
                    callback?.safeError("invalid host!")
                    return
                }
            }
            // openDeepLink returning true counts as success; false, or a null context, means no
            // app took the link.
            if (context?.openDeepLink(uriStr) == true) callback?.safeSuccess(null)
            else callback?.safeError("target app not found!")
        } catch (e: Exception) {
            callback?.safeError(null)
        }
    }

    /**
     * 处理内部协议
     */
    fun openNativeUri(context: Context?, uri: Uri, callback: WVCallBackContext? = null):
        Boolean {
        if (uri.scheme != "tmallcampus") return false
        if (uri.host.isNullOrEmpty() || uri.path.isNullOrEmpty()) {
            callback?.safeError("invalid uri: $uri"); return false
        }
        // path keeps the query string, while pathInfo is only "/host/path"; routed targets get the
        // full path so their parameters survive.
        val path = getPagePath(uri)
        val pathInfo = "/${uri.host}${uri.path}"
        when {
            pathInfo.isEmpty() -> callback?.safeError("invalid uri: $uri")
            pathInfo == "/web/open" -> openWebUrl(context, uri, callback)
            pathInfo == "/user/login" -> startLogin(callback)
            pathInfo == "/user/bindTaobao" -> bindTaobao(callback)
            pathInfo == "/user/studentAuth" -> openStudentAuthPage(context, callback)
            pathInfo in RoutePath.systemPaths -> openSystemPage(context, path, callback)
            // Paths flagged true in pathCallbackMap open for a result, so WVCallbackManager, not
            // this method, answers the callback.
            RoutePath.pathCallbackMap[pathInfo] == true ->
                appendScanQueryParam(path, callback).let {
                    WVCallbackManager.openUriForResult(context, it, callback)
                }
            pathInfo == "/sign/detail" -> openSignDetailPage(context, callback)
            pathInfo in RoutePath.wholePathSet -> {
                Router.navigation(context, path)
                callback?.safeSuccess(null)
            }
            else -> {
                RouteTracker.reportInvalidUrl(uri.toString())
                openJumpLandingPage(context, callback)
            }
        }
        return true
    }

    /**
     * 跳转到兜底页
     */
    private fun openJumpLandingPage(context: Context?, callback: WVCallBackContext?) {
        Router.navigation(context, "/jumpLanding/updateGuide")
        callback?.safeSuccess(null)
    }

    /**
     * 打开签到页
     */
    private fun openSignDetailPage(context: Context?, callback: WVCallBackContext?) {
        try {
            val signUrl = LocalUrlConfig.getSignInUrl(SchoolUtils.getCampusId())
            signUrl?.let { context?.openWebViewUrl(it) }
            callback?.safeSuccess(null)
        } catch (e: Exception) {
            callback?.safeError(e.message)
        }
    }

    /**
     * 打开网页型url
     */
    private fun openWebUrl(context: Context?, uri: Uri, callback: WVCallBackContext?) {
        try {
            // The real target is the url query parameter, which is opened again through openPage;
            // if it is missing, requireNotNull throws and the exception message becomes the error.
            val uriStr = requireNotNull(uri.getQueryParameter(KEY_URL))
            val newUri = Uri.parse(uriStr)
            openPage(context, newUri, callback)
        } catch (e: Exception) {
            callback?.safeError(e.message)
        }
    }


    /**
     * 打开学生认证页面
     */
    fun openStudentAuthPage(context: Context?, callback: WVCallBackContext?) = context?.launch(Dispatchers.IO) {
        val (ret, resultObject) = AtomicLoginFlow.start(context)
        if (!ret) {
            callback?.safeSuccess(resultObject)
            return@launch
        }
        if (UserCenter.isStudentAuthSuccess()) {
            resultObject.put("studentAuthStatus", UserCenter.getStudentAuthStatus())
            callback?.safeSuccess(resultObject)
            return@launch
        }
        toStudentAuthPage(context) {
            resultObject.put("studentAuthStatus", it)
            callback?.safeSuccess(resultObject)
        }
    }

    /**
     * 注册事件，跳转学生认证页面，认证完毕后回调
     */
    private fun toStudentAuthPage(context: Context?, callback: (status: String) -> Unit) {
        // The one-time listener is registered before navigating so that the status event sent by
        // the web page cannot be missed. A missing or malformed status payload is reported as
        // "unknown".
        StandardEventDispatcher.registerOnceEventListener("studentAuthStatusDidChange") {
            callback.invoke(
                try {
                    val eventObject = JSONObject(it)
                    eventObject.getString("studentAuthStatus")
                } catch (e: Exception) {
                    "unknown"
                }
            )
        }
        Router.navigation(
            context,
            "/web/open",
            KEY_URL to LocalUrls.getStudentAuthUrl(),
            "cancelEvent" to "studentAuthStatusDidChange"
        )
    }

    /**
     * 获取页面路径
     */
    private fun getPagePath(uri: Uri): String? {
        return try {
            uri.encodedSchemeSpecificPart.substring(1, uri.encodedSchemeSpecificPart.length)
        } catch (e: Exception) {
            e.printStackTrace()
            null
        }
    }

    fun exit(callback: WVCallBackContext?) {
        val context = callback?.webview?.context
        (context as? Activity)?.finish()
        // Success is sent after finish() is requested; finish() only queues the close, so the
        // callback is still delivered.
        callback?.safeSuccess(null)
    }

    /**
     * 打开系统页面
     */
    fun openSystemPage(context: Context? = null, path: String?,
                               callback: WVCallBackContext?) {
        // The web view's context is preferred over the context argument. When neither exists
        // nothing opens and no result is sent.
        val pageContext = callback?.run { webview?.context } ?: context
        pageContext?.let { ctx ->
            when (path?.substringBefore("?")) {
                "/system/location" -> JumpPathUtils.openLocationSettings(ctx)
                "/system/remotePush" -> NotificationUtils.openNotifySetting(ctx)
                "/system/bluetooth" -> JumpPathUtils.openBluetoothSettings(ctx)
                "/system/wifi" -> JumpPathUtils.openWifiSettings(ctx)
                "/system/settings" -> JumpPathUtils.openSettings(ctx)
                else -> {}
            }
            callback?.safeSuccess(null)
        }

    }

    fun back(callback: WVCallBackContext?) {
        // The result is sent before onBackPressed, which may close the page that hosts the web
        // view.
        callback?.safeSuccess(null)
        val context = callback?.webview?.context
        (context as? Activity)?.onBackPressed()
    }

    @Keep
    data class NavigatorParams(val uri: String)

    /**
     * 启动登录
     */
    private fun startLogin(callback: WVCallBackContext?) {
        val resultObject = JSONObject()
        /**
         * An already logged-in user is answered at once with isLoggedIn=true. Otherwise both
         * listeners are registered before startLogin, so a fast result is not missed. An update
         * reports its Boolean as isLoggedIn, and a cancel first removes the update handler, then
         * reports false.
         */
        callback?.launch(Dispatchers.Main) {
            if (UserCenter.isLogin()) {
                resultObject.put(RESULT_LOGIN, true)
                callback.safeSuccess(resultObject)
                return@launch
            }
            val handler = object : UserCallback {
                override fun callback(result: Boolean) {
                    Log.d(TAG, "login callback: $result")
                    if (result) {
                        resultObject.put(RESULT_LOGIN, true)
                        callback.safeSuccess(resultObject)
                    } else {
                        resultObject.put(RESULT_LOGIN, false)
                        callback.safeSuccess(resultObject)
                    }
                }
            }
            UserCenter.registerUserUpdateHandler(handler)
            UserCenter.registerActionHandler(LoginAction.NOTIFY_LOGIN_CANCEL) {
                UserCenter.unregisterUserUpdateHandler(handler)
                resultObject.put(RESULT_LOGIN, false)
                callback.safeSuccess(resultObject)
            }
            UserCenter.startLogin()
        }
    }

    /**
     * 绑定淘宝
     */
    private fun bindTaobao(callback: WVCallBackContext?) {
        // Answers with isLoggedIn and boundTaobao. Example: a logged-in, unbound user who
        // dismisses the dialog without confirming gets {isLoggedIn:true, boundTaobao:false}. A
        // logged-out user is sent through login first, and only a successful login leads on to the
        // confirm dialog.
        val resultObject = JSONObject()
        callback?.launch(Dispatchers.Main) {
            if (UserCenter.isLogin() && UserCenter.isBindTB()) {
                resultObject.put(RESULT_LOGIN, true)
                resultObject.put(RESULT_BIND_TAOBAO, true)
                callback.safeSuccess(resultObject)
                return@launch
            }
            if (UserCenter.isLogin() && !UserCenter.isBindTB()) {
                resultObject.put(RESULT_LOGIN, true)
                if (showBindTaobaoConfirmDialog(callback)) doBind(callback, resultObject)
                else {
                    resultObject.put(RESULT_BIND_TAOBAO, false)
                    callback.safeSuccess(resultObject)
                }
                return@launch
            }
            if (!UserCenter.isLogin()) {
                val handler = object : UserCallback {
                    override fun callback(result: Boolean) {
                        Log.d(TAG, "callback: $result")
                        if (result) {
                            resultObject.put(RESULT_LOGIN, true)
                            // A new coroutine is needed because the user callback is not a suspend
                            // context, and the dialog must be awaited on the main thread.
                            callback.launch(Dispatchers.Main) {
                                if (showBindTaobaoConfirmDialog(callback)) doBind(callback, resultObject)
                                else {
                                    resultObject.put(RESULT_BIND_TAOBAO, false)
                                    callback.safeSuccess(resultObject)
                                }
                            }
                        } else {
                            resultObject.put(RESULT_LOGIN, false)
                            resultObject.put(RESULT_BIND_TAOBAO, false)
                            callback.safeSuccess(resultObject)
                        }
                    }
                }
                UserCenter.registerUserUpdateHandler(handler)
                UserCenter.registerActionHandler(LoginAction.NOTIFY_LOGIN_CANCEL) {
                    UserCenter.unregisterUserUpdateHandler(handler)
                    resultObject.put(RESULT_LOGIN, false)
                    resultObject.put(RESULT_BIND_TAOBAO, false)
                    callback.safeSuccess(resultObject)
                }
                UserCenter.startLogin()
            }
        }
    }

    /**
     * Suspends until the dialog is dismissed and returns the dismiss result. It returns false at
     * once when the web view's context is not an AppCompatActivity, so callers treat that as a
     * refusal.
     */
    private suspend fun showBindTaobaoConfirmDialog(callback: WVCallBackContext?): Boolean {
        val activity = callback?.webview?.context as? AppCompatActivity ?: return false
        return suspendCancellableCoroutine { continuation ->
            val dialog = NormalConfirmDialog.newInstance(
                activity.getString(R.string.bind_taobao_dialog_title),
                activity.getString(R.string.bind_taobao_dialog_content),
                activity.getString(com.tmall.campus.ui.R.string.to_bind),
                activity.getString(R.string.cancel)
            )
            dialog.setOnDismissListener { result ->
                if (continuation.isActive) {
                    continuation.resume(result)
                }
            }
            dialog.show(activity.supportFragmentManager, null)
        }
    }

    /**
     * 执行绑定淘宝
     */
    private fun doBind(callback: WVCallBackContext?, resultObject: JSONObject) {
        // A bind code of 0 means boundTaobao=true, and any other code means false; both are sent
        // as success, along with the fields already in resultObject.
        callback?.launch(Dispatchers.Main) {
            val activity = callback.webview.context as? AppCompatActivity
            activity?.let {
                UserCenter.bindTaoBao(activity) { code, msg ->
                    Log.d(TAG, "doBind: $code $msg")
                    if (code == 0) {
                        resultObject.put(RESULT_BIND_TAOBAO, true)
                        callback.safeSuccess(resultObject)
                    } else {
                        resultObject.put(RESULT_BIND_TAOBAO, false)
                        callback.safeSuccess(resultObject)
                    }
                }
            }
        }
    }

    /**
     * 拼加 needNoAction 参数
     */
    private fun appendScanQueryParam(path: String?, callback: WVCallBackContext?): String? {
        // Only an exact "/tools/scan" path with a callback present is changed, giving
        // "/tools/scan?needNoAction=true". Any other path, including one that already has a query,
        // is returned unchanged.
        var retPath = path
        if (callback != null && path == "/tools/scan") {
            val uri = path?.toUri()
            retPath = uri?.buildUpon()?.appendQueryParameter("needNoAction", "true")
                ?.build()?.toString()
        }
        return retPath
    }
}
