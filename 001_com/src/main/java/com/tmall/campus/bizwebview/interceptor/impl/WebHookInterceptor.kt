/*
 * Hooks into WebView loading in two ways. `intercept` logs each request and runs the Taobao login
 * check without replacing the response. `process` passes navigations on to the shared Interceptors
 * chain.
 */
package com.tmall.campus.bizwebview.interceptor.impl

import android.app.Activity
import android.taobao.windvane.webview.IWVWebView

import com.tmall.campus.bizwebview.interceptor.Interceptors
import com.tmall.campus.logger.Logger
import com.tmall.campus.webview.UrlLoadInterceptor
import com.uc.webview.export.WebResourceResponse

/**
 * web hook点
 *
 */
class WebHookInterceptor : UrlLoadInterceptor {

    override fun intercept(view: IWVWebView, url: String?): WebResourceResponse? {
        Logger.d(TAG, "intercept: $url")
        // Without an Activity context nothing is checked; null means no replacement response.
        val activity = view.context as? Activity ?: return null
        //淘宝登陆检测
        com.tmall.campus.user.webview.WebTaoBaoLoginInterceptor.handleTaoBaoLogin(activity, view, url, false)
        return null
    }

    override fun process(
        activity: Activity?,
        webview: IWVWebView,
        url: String,
        rootUrl: String?,
    ): Boolean {
        Logger.d(TAG, "process: $url")
        // A null activity skips the chain and is reported as not handled.
        activity ?: return false
        return Interceptors.process(activity, webview, url, rootUrl)
    }

    companion object {
        const val TAG = "WebHookInterceptor"
    }

}
