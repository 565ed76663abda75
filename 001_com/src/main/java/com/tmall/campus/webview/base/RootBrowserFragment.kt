/*
 * Keeps navigations to the root page in this web view and opens any other url in a new web view
 * container.
 */
package com.tmall.campus.webview.base

import android.net.Uri
import android.taobao.windvane.webview.IWVWebView

import com.tmall.campus.route.openWebViewUrl

/**
 * 用于Root级别的WebView容器。可以进行如下控制：
 * 1. 任何WebView内部跳转的Url真正打开新的WebView容器
 */
open class RootBrowserFragment : BrowserFragment() {
    override fun overrideUrlLoading(webView: IWVWebView, url: String): Boolean {
        // 同一个Url并且只改变参数，有可能是个SPA，并未控制
        if (isRootUrl(url)) {
            return false
        }

        // True is returned even when context is null, so the url then opens nowhere.
        context?.let {
            it.openWebViewUrl(url)
        }
        return true
    }

    fun isRootUrl(url: String): Boolean{
        return this.url?.let { areUrlsEqual(url, it) } ?: false
    }

    /**
     * Equal strings match outright; otherwise scheme, host, port and path must agree, so urls that
     * differ only in query or fragment match.
     */
    fun areUrlsEqual(url1: String, url2: String): Boolean {
        if (url1 == url2) {
            return true
        }
        val uri1 = Uri.parse(url1)
        val uri2 = Uri.parse(url2)
        return uri1.scheme == uri2.scheme &&
                uri1.host == uri2.host &&
                uri1.port == uri2.port &&
                uri1.path == uri2.path
    }
}
