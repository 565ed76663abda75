/*
 * Lets a WindVane embed build its native view through a subclass's EmbedAndroidView and returns
 * that object's view. getWebView walks up a view's parent chain to the nearest EmbedAndroidView
 * and returns its web view. It returns null if no ancestor is one.
 */
package com.tmall.campus.ui.base

import android.content.Context
import android.taobao.windvane.embed.BaseEmbedView
import android.taobao.windvane.webview.IWVWebView
import android.view.View

abstract class EmbedView : BaseEmbedView() {

    fun getWebView(view: View): IWVWebView? {
        var webView: IWVWebView? = null
        if(view is EmbedAndroidView) {
            webView = view.getWebView()
        } else if(view.parent is View){
            // Recurses upward; at the top of the hierarchy the parent is not a View, so null is
            // returned.
            webView = getWebView(view.parent as View)
        }
        return webView
    }

    abstract fun generateAndroidView(context: Context): EmbedAndroidView

    override fun generateView(context: Context): View? {
        val androidView = generateAndroidView(context)
        return androidView.getView()
    }
}
