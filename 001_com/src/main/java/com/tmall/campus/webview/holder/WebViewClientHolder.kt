/*
 * Routes page-load, error and request callbacks from both the system WebView and the UC WebView
 * into one set of overridable hooks. Each factory method builds a new client whose callbacks cast
 * the view to IWVWebView and forward to this holder's open methods. Those methods then pick one of
 * the two default clients created in init by the view's runtime type. A subclass can override a
 * single hook and call super to keep the default handling.
 */
package com.tmall.campus.webview.holder

import android.content.Context
import android.graphics.Bitmap
import android.taobao.windvane.extra.uc.WVUCWebView
import android.taobao.windvane.extra.uc.WVUCWebViewClient
import android.taobao.windvane.webview.IWVWebView
import android.taobao.windvane.webview.WVWebView
import android.taobao.windvane.webview.WVWebViewClient

import com.tmall.campus.webview.WebTracker
import com.uc.webview.export.WebResourceRequest
import com.uc.webview.export.WebResourceResponse
import com.uc.webview.export.WebView

open class WebViewClientHolder(val context: Context) {

    /**
     * Default client for the system WebView, created once in init and shared by every client the
     * factories return.
     */
    var webViewClient: WVWebViewClient
    var ucWebViewClient: WVUCWebViewClient

    init {
        webViewClient = WVWebViewClient(context)
        ucWebViewClient = WVUCWebViewClient(context)
    }

    /**
     * Returns a new client on each call, and all of them feed the same holder hooks. Each cast to
     * IWVWebView needs a non-null view that implements it.
     */
    fun getWVUCWebViewClient() = object : WVUCWebViewClient(context) {
        override fun shouldOverrideUrlLoading(webView: WebView, s: String): Boolean {
            return this@WebViewClientHolder.shouldOverrideUrlLoading(webView as IWVWebView, s)
        }

        override fun onPageStarted(view: WebView, url: String, favicon: Bitmap?) {
            this@WebViewClientHolder.onPageStarted(view as IWVWebView, url, favicon)
        }

        override fun onPageFinished(view: WebView?, url: String) {
            this@WebViewClientHolder.onPageFinished(view as IWVWebView, url)
        }

        override fun onReceivedHttpError(
            webview: WebView?,
            request: WebResourceRequest?,
            response: WebResourceResponse?
        ) {
            // HTTP errors skip the IWVWebView cast and reach the holder with the raw UC types.
            this@WebViewClientHolder.onUCReceivedHttpError(webview, request, response)
        }

        override fun onReceivedError(view: WebView?, errorCode: Int, description: String, failingUrl: String) {
            this@WebViewClientHolder.onReceivedError(view as IWVWebView, errorCode, description, failingUrl)
        }

        override fun shouldInterceptRequest(view: WebView?, request: WebResourceRequest?): WebResourceResponse? {
            // 请求头加Referer
            request?.requestHeaders?.run {
                put("Referer", "https://www.taobao.com")
            }
            // A non-null response from the holder hook wins; null falls through to the default
            // interception.
            this@WebViewClientHolder.shouldInterceptRequest(view as IWVWebView, request)?.let {
                return it
            }
            return super.shouldInterceptRequest(view, request)
        }

        override fun shouldInterceptRequest(view: WebView?, url: String?): WebResourceResponse? {
            this@WebViewClientHolder.shouldInterceptRequest(view as IWVWebView, url)?.let {
                return it
            }
            return super.shouldInterceptRequest(view, url)
        }
    }

    /**
     * This system-WebView variant overrides no interception methods, so requests always go through
     * WVWebViewClient's own handling.
     */
    fun getWVWebViewClient() = object : WVWebViewClient(context) {
        override fun shouldOverrideUrlLoading(view: android.webkit.WebView, s: String): Boolean {
            return this@WebViewClientHolder.shouldOverrideUrlLoading(view as IWVWebView, s)
        }

        override fun onPageStarted(view: android.webkit.WebView, url: String, favicon: Bitmap?) {
            this@WebViewClientHolder.onPageStarted(view as IWVWebView, url, favicon)
        }

        override fun onPageFinished(view: android.webkit.WebView, url: String) {
            this@WebViewClientHolder.onPageFinished(view as IWVWebView, url)
        }

        override fun onReceivedError(
            view: android.webkit.WebView?,
            errorCode: Int,
            description: String,
            failingUrl: String
        ) {
            this@WebViewClientHolder.onReceivedError(view as IWVWebView, errorCode, description, failingUrl)
        }

        override fun onReceivedHttpError(
            view: android.webkit.WebView?,
            request: android.webkit.WebResourceRequest?,
            errorResponse: android.webkit.WebResourceResponse?
        ) {
            this@WebViewClientHolder.onReceivedHttpError(view, request, errorResponse)
        }
    }

    /**
     * A WVWebView goes to webViewClient; any other view is cast to WVUCWebView, and that cast
     * throws if the view is neither type.
     */
    open fun onPageStarted(view: IWVWebView, url: String, favicon: Bitmap?) {
        if (view is WVWebView) {
            webViewClient.onPageStarted(view, url, favicon)
        } else {
            ucWebViewClient.onPageStarted(view as WVUCWebView, url, favicon)
        }
    }

    open fun onPageFinished(view: IWVWebView, url: String) {
        if (view is WVWebView) {
            webViewClient.onPageFinished(view, url)
        } else {
            ucWebViewClient.onPageFinished(view as WVUCWebView, url)
        }
    }

    /**
     * Returns the chosen default client's decision unchanged, so true means that client took over
     * the URL.
     */
    open fun shouldOverrideUrlLoading(webView: IWVWebView, s: String) =
        if (webView is WVWebView) {
            webViewClient.shouldOverrideUrlLoading(webView, s)
        } else {
            ucWebViewClient.shouldOverrideUrlLoading(webView as WebView, s)
        }

    open fun onUCReceivedHttpError(
        webview: WebView?,
        request: WebResourceRequest?,
        response: WebResourceResponse?
    ) {
        ucWebViewClient.onReceivedHttpError(webview, request, response)
    }

    open fun onReceivedError(webView: IWVWebView, errorCode: Int, description: String, failingUrl: String) {
        // Reports the failure before the default handling runs, with the code as text, so an
        // errorCode of -2 is sent as "-2".
        WebTracker.reportError("loadFailed", failingUrl, errorCode.toString(), description)
        if (webView is WVWebView) {
            webViewClient.onReceivedError(webView, errorCode, description, failingUrl)
        } else {
            ucWebViewClient.onReceivedError(webView as WebView, errorCode, description, failingUrl)
        }
    }

    /**
     * Empty by default, so HTTP errors from the system WebView get no handling unless a subclass
     * overrides this.
     */
    open fun onReceivedHttpError(
        view: android.webkit.WebView?,
        request: android.webkit.WebResourceRequest?,
        errorResponse: android.webkit.WebResourceResponse?
    ) {
    }

    /**
     * Null means no custom response, which makes the UC client fall back to its super
     * implementation.
     */
    open fun shouldInterceptRequest(view: IWVWebView, request: WebResourceRequest?): WebResourceResponse? =
        null

    open fun shouldInterceptRequest(view: IWVWebView, url: String?): WebResourceResponse? = null
}
