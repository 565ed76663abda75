/*
 * Extension functions that open web pages and app pages from an Activity, Fragment or Context. The
 * webview entry points ignore blank urls and build a DRouter request through
 * buildOpenWebViewUrlRequest. That function adds the current spm value when one exists and picks
 * the system web route for webMode=system. The request is then started from an Activity, or from
 * the application for other contexts. Failures are printed and reported to RouteTracker with the
 * url instead of being thrown to the caller. The openPage variants pass the parsed uri to the
 * lazily built INavigator service, which may be null, in which case nothing opens.
 */
package com.tmall.campus.route

import android.app.Activity
import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.net.Uri

import androidx.fragment.app.Fragment

import com.didi.drouter.api.DRouter
import com.didi.drouter.router.Request
import com.tmall.campus.logger.Logger
import com.tmall.campus.utils.AppInfo
import com.tmall.campus.utils.SpmManager
import com.tmall.campus.utils.extensions.addOrReplaceQueryParam

/**
 * 获取[INavigator]单例
 */
val navigator by lazy { DRouter.build(INavigator::class.java).service }

/**
 * url 参数 webMode 取此值时，以系统webview模式打开
 */
const val SYSTEM_WEB_MODE = "system"

inline fun Activity.navigateToWebView(url: String) {
    if (url.isBlank()) {
        return
    }
    try {
        buildOpenWebViewUrlRequest(url).start(this)
    } catch (e: Exception) {
        e.printStackTrace()
        RouteTracker.reportError(url, e.message.toString())
    }
}

inline fun Fragment.navigateToWebView(url: String) {
    if (url.isBlank()) {
        return
    }
    try {
        // requireActivity throws when the fragment is detached, so that case lands in the catch
        // and is reported.
        buildOpenWebViewUrlRequest(url).start(requireActivity())
    } catch (e: Exception) {
        e.printStackTrace()
        RouteTracker.reportError(url, e.message.toString())
    }
}

inline fun Context.navigateToWebView(url: String) {
    if (url.isBlank()) {
        return
    }
    try {
        // A Context that is not an Activity, such as a Service, is replaced by the application
        // object before starting.
        val actualContext = this as? Activity ?: AppInfo.application

        buildOpenWebViewUrlRequest(url).start(actualContext)
    } catch (e: Exception) {
        e.printStackTrace()
        RouteTracker.reportError(url, e.message.toString())
    }
}

fun Activity.openWebViewUrl(url: String) {
    if (url.isBlank()) {
        return
    }
    try {
        buildOpenWebViewUrlRequest(url).start(this)
    } catch (e: Exception) {
        e.printStackTrace()
        RouteTracker.reportError(url, e.message.toString())
    }
}

/**
 * 打开webview
 *
 * 在 webview url 中添加此参数：webMode=system，可用系统webview 打开；
 */
fun Context.openWebViewUrl(url: String) {
    if (url.isBlank()) {
        return
    }
    try {
        val actualContext = this as? Activity ?: AppInfo.application

        buildOpenWebViewUrlRequest(url).start(actualContext)
    } catch (e: Exception) {
        e.printStackTrace()
        RouteTracker.reportError(url, e.message.toString())
    }
}

fun Context.openSystemBrowser(url: String) {
    // ACTION_VIEW lets the system choose an app that handles the url's scheme; nothing here
    // catches a missing handler.
    startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(url)))
}

fun Context.openDeepLink(url: String): Boolean {
    try {
        startActivity(
            Intent(Intent.ACTION_VIEW, Uri.parse(url)).apply {
                // NEW_TASK allows this to start from a Context that is not an Activity.
                addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            }
        )

        return true
    } catch (e: ActivityNotFoundException) {
        e.printStackTrace()

        // Only a missing handler is turned into false; any other exception from startActivity
        // still propagates.
        return false
    }
}

fun buildOpenWebViewUrlRequest(url: String): Request {
    // When spmCnt is S, the url is passed to addOrReplaceQueryParam with key spm and value S; when
    // spmCnt is null, the url is used unchanged.
    val processedUri = SpmManager.spmCnt?.let {
        //结构化链接组装 spm
        url.addOrReplaceQueryParam("spm", it)
    } ?: url
    Logger.d("WebRoute", processedUri)

    val uri = Uri.parse(processedUri)

    // webMode is read from the processed url, but getWebPath receives the original url. For
    // example, "...?webMode=system" routes to "/system/web". The "url" extra always carries the
    // processed string.
    return DRouter.build(
        if (uri.getQueryParameter("webMode") == SYSTEM_WEB_MODE) {
            "/system/web"
        } else {
            RoutePath.getWebPath(url)
        }
    ).putExtra("url", processedUri)
}

fun Fragment.openWebViewUrl(url: String) {
    if (url.isBlank()) {
        return
    }
    try {
        // If the fragment has no activity, nothing is opened and nothing is reported, unlike the
        // requireActivity variant above.
        activity?.let { signedContext ->
            buildOpenWebViewUrlRequest(url).start(signedContext)
        }
    } catch (e: Exception) {
        e.printStackTrace()
        RouteTracker.reportError(url, e.message.toString())
    }
}

/**
 * 通过[INavigator]打开页面
 */
fun Fragment.openPage(uri: String?) {
    if (uri.isNullOrBlank()) {
        return
    }
    try {
        activity?.let { signedContext ->
            navigator?.openPage(signedContext, Uri.parse(uri))
        }
    } catch (e: Exception) {
        e.printStackTrace()
        RouteTracker.reportError(uri, e.message.toString())
    }
}

inline fun Activity.openPage(uri: String?) {
    if (uri.isNullOrBlank()) {
        return
    }
    try {
        // A null navigator makes this a silent no-op.
        navigator?.openPage(this, Uri.parse(uri))
    } catch (e: Exception) {
        e.printStackTrace()
        RouteTracker.reportError(uri, e.message.toString())
    }
}

inline fun Context.openPage(uri: String?) {
    if (uri.isNullOrBlank()) {
        return
    }
    try {
        navigator?.openPage(this, Uri.parse(uri))
    } catch (e: Exception) {
        e.printStackTrace()
        RouteTracker.reportError(uri, e.message.toString())
    }
}

/**
 * Opens [url] in the in-app web view from [context] (nothing happens for a null context or a blank url).
 */
@JvmName("openWebViewUrlIn")
fun openWebViewUrl(context: Context?, url: String?) {
    if (context == null || url.isNullOrBlank()) return
    context.openWebViewUrl(url)
}

/**
 * Each of the two wrappers gets its own JvmName, so Java callers see openWebViewUrlIn and
 * openWebViewUrlFrom.
 */
@JvmName("openWebViewUrlFrom")
fun openWebViewUrl(fragment: Fragment?, url: String?) {
    if (fragment == null || url.isNullOrBlank()) return
    fragment.openWebViewUrl(url)
}
