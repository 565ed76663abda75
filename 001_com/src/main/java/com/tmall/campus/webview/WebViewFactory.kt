/*
 * Chooses the WebView kernel from the device CPU architecture. x86 devices get CHROMIUM, and all
 * others get UC.
 */
package com.tmall.campus.webview

import android.content.Context
import android.taobao.windvane.extra.uc.WVUCUtils

import com.tmall.campus.webview.holder.WebViewHolder

object WebViewFactory {


    fun isSupportUC(): Boolean {
        // Nothing is cached, so on x86 every call logs this init report again.
        if (WVUCUtils.isArchContains("x86")) {
            WebTracker.report(WebTracker.POINT_INIT, "not support for x86 devices")
            return false
        }
        return true
    }

    fun genWebView(context: Context): WebViewHolder {
        return if (isSupportUC()) {
            WebViewHolder(context, WebkitType.UC)
        } else {
            WebViewHolder(context, WebkitType.CHROMIUM)
        }
    }
}
