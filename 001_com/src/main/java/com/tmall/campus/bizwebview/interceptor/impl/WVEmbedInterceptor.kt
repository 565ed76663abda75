/*
 * Sends each navigation inside a WebViewActivity that reports an embedded page through
 * `openWebViewUrl`, and returns true as handled. It does nothing in other cases.
 */
package com.tmall.campus.bizwebview.interceptor.impl

import android.app.Activity
import android.taobao.windvane.webview.IWVWebView

import com.tmall.campus.bizwebview.interceptor.IUrlInterceptor
import com.tmall.campus.route.openWebViewUrl
import com.tmall.campus.webview.base.WebViewActivity

object WVEmbedInterceptor : IUrlInterceptor {
    override fun init() {
        // do nothing
    }

    override fun process(
        activity: Activity?,
        webview: IWVWebView,
        url: String,
        rootUrl: String?,
    ): Boolean {
        // URLs starting with tel, such as phone links, return false and are left unhandled here.
        if (activity is WebViewActivity && activity.isEmbedWebViewUrl() && !url.startsWith("tel")) {
            openWebViewUrl(activity, url)
            return true
        }
        return false
    }
}
