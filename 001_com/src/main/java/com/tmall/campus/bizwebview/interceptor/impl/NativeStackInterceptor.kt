/*
 * Intercepts web view URLs whose useNativeStack query parameter parses as true. Such a URL is
 * reopened, without that parameter, through openWebViewUrl on the host activity, and process
 * returns true to mark it handled. For any other URL, or if any exception is thrown, process
 * returns false.
 */
package com.tmall.campus.bizwebview.interceptor.impl

import android.app.Activity
import android.net.Uri
import android.taobao.windvane.webview.IWVWebView
import com.tmall.campus.bizwebview.interceptor.IUrlInterceptor
import com.tmall.campus.logger.Logger
import com.tmall.campus.route.openWebViewUrl
import com.tmall.campus.utils.extensions.safeQueryParameter

/**
 * H5 页面通过 query 参数控制是否开启 native stack
 */
object NativeStackInterceptor : IUrlInterceptor {
    override fun init() {}

    override fun process(activity: Activity?, webview: IWVWebView, url: String, rootUrl: String?): Boolean {
        try {
            val curUri = Uri.parse(url)
            //拦截useNativeStack参数为true的情况，开启一个级联native页面
            val useNativeStack = curUri.safeQueryParameter("useNativeStack")?.toBoolean()
            if (useNativeStack == true) {
                // The reopened URL no longer carries the flag that triggered this branch.
                val cleanUrl = this.stripUseNativeStack(curUri)
                Logger.d("NativeStackInterceptor", "useNativeStack, open new page: $cleanUrl")
                // With a null activity nothing opens, but the URL is still reported as handled.
                activity?.openWebViewUrl(cleanUrl)
                return true
            }
        } catch (e : Exception) {
            // ignore
        }
        return false
    }

    fun stripUseNativeStack(uri: Uri): String {
        // Clears the whole query, then re-adds every key except useNativeStack, so
        // "?a=1&useNativeStack=true&b=2" becomes "?a=1&b=2"; since queryParameterNames is a set, a
        // repeated key is re-added once.
        val uriBuilder = uri.buildUpon().encodedQuery(null as String?)
        val keys = uri.queryParameterNames
        val keyIterator = keys.iterator()
        while (keyIterator.hasNext()) {
            val key = keyIterator.next()
            if (key != "useNativeStack") {
                uriBuilder.appendQueryParameter(key, uri.safeQueryParameter(key))
            }
        }
        return uriBuilder.build().toString()
    }
}
