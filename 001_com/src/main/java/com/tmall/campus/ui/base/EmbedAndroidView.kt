/*
 * Pairs a native view embedded in a WindVane page with its web view.
 */
package com.tmall.campus.ui.base

import android.taobao.windvane.webview.IWVWebView
import android.view.View

interface EmbedAndroidView {
    fun getWebView(): IWVWebView
    fun getView(): View
}
