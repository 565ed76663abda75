/*
 * Passes each URL, parsed as a Uri, to Navigator.openNativeUri and returns its result, so that
 * call decides whether the chain stops; it keeps no state, so init does nothing.
 */
package com.tmall.campus.bizwebview.interceptor.impl

import android.app.Activity
import android.net.Uri
import android.taobao.windvane.webview.IWVWebView
import com.tmall.campus.bizwebview.interceptor.IUrlInterceptor
import com.tmall.campus.bizwebview.plugin.Navigator

object NavigatorInterceptor : IUrlInterceptor {

    override fun init() {

    }

    override fun process(activity: Activity?, webview: IWVWebView, url: String, rootUrl: String?): Boolean {
        return Navigator.openNativeUri(activity, Uri.parse(url))
    }

}
