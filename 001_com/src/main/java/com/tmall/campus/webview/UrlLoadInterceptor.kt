/*
 * Declares URL handling for a web view: process returns a Boolean decision, and intercept may
 * supply a replacement resource response.
 */
package com.tmall.campus.webview

import android.app.Activity
import android.taobao.windvane.webview.IWVWebView
import com.uc.webview.export.WebResourceResponse

interface UrlLoadInterceptor {

    fun process(activity: Activity?, webview: IWVWebView, url: String, rootUrl: String?): Boolean

    fun intercept(view: IWVWebView, url: String?): WebResourceResponse?
}
