/*
 * Exposes the user module's Taobao login handler as a URL interceptor, passing true as its last
 * flag and returning its result as "handled".
 */
package com.tmall.campus.bizwebview.interceptor.impl

import android.app.Activity
import android.taobao.windvane.webview.IWVWebView

import com.tmall.campus.bizwebview.interceptor.IUrlInterceptor

object WebTaoBaoLoginInterceptor : IUrlInterceptor {
    override fun init() {

    }

    override fun process(
        activity: Activity?,
        webview: IWVWebView,
        url: String,
        rootUrl: String?,
    ): Boolean {
        return com.tmall.campus.user.webview.WebTaoBaoLoginInterceptor.handleTaoBaoLogin(activity, webview, url, true)
    }
}
