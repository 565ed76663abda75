/*
 * Contract for URL handlers: process returns true when it has taken over the URL.
 */
package com.tmall.campus.bizwebview.interceptor

import android.app.Activity
import android.taobao.windvane.webview.IWVWebView

interface IUrlInterceptor {

    fun init()

    fun process(activity: Activity?, webview: IWVWebView, url: String, rootUrl: String?): Boolean

}
