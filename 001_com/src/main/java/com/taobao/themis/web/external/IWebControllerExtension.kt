/*
 * Controller extension through which callers reach the page's web view for scripting, URL-loading
 * interception, page events, HTTP error reports and gesture listening.
 */
package com.taobao.themis.web.external

import android.webkit.ValueCallback
import com.taobao.themis.kernel.extension.controller.IControllerExtension

/**
 *
 * Access web controller
 */
interface IWebControllerExtension : IControllerExtension {

    @Deprecated("deprecated, use IWebCoreView#registerWebGestureListener instead")
    fun registerTouchEventListener(listener: WebGestureListener)

    /**
     * May return null when no UC web view is available.
     */
    fun getUCWebView(): IUCWebView?

    fun evaluateJavascript(script: String, callback: ValueCallback<String>? = null)

    fun setWebUrlInterceptor(interceptor:AbsBizWebURLLoadingInterceptor)

    fun registerWebListener(listener: EmbedWebViewListener)

    fun registerWebHttpErrorListener(listener: WebHttpErrorListener)
}
