/*
 * Chains a fixed list of URL interceptors behind one IUrlInterceptor. init initialises each in
 * list order, and process offers the URL to each in turn, stopping at the first that returns true.
 * List order is therefore priority: a URL matching a deep-link prefix is opened before the
 * forbidden-URL regex is ever checked.
 */
package com.tmall.campus.bizwebview.interceptor

import android.app.Activity
import android.taobao.windvane.webview.IWVWebView
import com.tmall.campus.bizwebview.interceptor.impl.AliPayInterceptor
import com.tmall.campus.bizwebview.interceptor.impl.DeepLinkInterceptor
import com.tmall.campus.bizwebview.interceptor.impl.ForbiddenRedirectInterceptor
import com.tmall.campus.bizwebview.interceptor.impl.NavigatorInterceptor
import com.tmall.campus.bizwebview.interceptor.impl.RedirectInterceptor
import com.tmall.campus.bizwebview.interceptor.impl.WVEmbedInterceptor
import com.tmall.campus.bizwebview.interceptor.impl.WebTaoBaoLoginInterceptor

object Interceptors : IUrlInterceptor {

    val initInterceptors: List<IUrlInterceptor> = listOf(
        DeepLinkInterceptor,
        RedirectInterceptor,
        ForbiddenRedirectInterceptor,
        WVEmbedInterceptor,
        NavigatorInterceptor,
        WebTaoBaoLoginInterceptor,
        AliPayInterceptor,
    )

    override fun init() {
        // One try wraps the whole loop, so an exception from one interceptor's init skips the init
        // of every later one in the list.
        try {
            initInterceptors.forEach {
                it.init()
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    override fun process(activity: Activity?, webview: IWVWebView, url: String, rootUrl: String?): Boolean {
        initInterceptors.forEach {
            if (it.process(activity, webview, url, rootUrl)) {
                return true
            }
        }
        // False means no interceptor claimed the URL.
        return false
    }

}
