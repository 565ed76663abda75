/*
 * Bridges two web engines, the platform android.webkit WebView and the UC WebView, behind one
 * chrome-client object that keeps a WindVane delegate for each. The getter methods build fresh
 * delegate subclasses whose prompt, title and (UC only) progress callbacks call back into this
 * holder, so a subclass overriding onReceivedTitle or onProgressChanged sees events from either
 * engine. Each JS prompt whose default value is the hybrid marker has its message parsed by
 * getMethodContext and reported to WVBridgeMonitor before the stored delegate handles it.
 */
package com.tmall.campus.webview.holder

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.taobao.windvane.extra.uc.WVUCWebChromeClient
import android.taobao.windvane.util.WVContextUtil
import android.taobao.windvane.webview.IWVWebView
import android.taobao.windvane.webview.WVWebChromeClient
import android.webkit.ValueCallback

import com.tmall.campus.webview.monitor.WVBridgeMonitor
import com.tmall.campus.webview.monitor.WVMethodContext
import com.uc.webview.export.JsResult
import com.uc.webview.export.WebChromeClient
import com.uc.webview.export.WebView

import java.util.LinkedHashSet

open class WebChromeClientHolder {

    @JvmField
    var wvWebChromeClient: WVWebChromeClient
    @JvmField
    var wvUCWebChromeClient: WVUCWebChromeClient
    @JvmField
    var context: Context

    /**
     * Keeps the supplied platform client and creates a fresh UC client on the same context; the
     * other two constructors follow the same pairing, so both delegate fields are non-null after
     * construction.
     */
    constructor(context: Context, wvWebChromeClient: WVWebChromeClient) {
        this.wvWebChromeClient = wvWebChromeClient
        this.wvUCWebChromeClient = WVUCWebChromeClient(context)
        this.context = context
    }

    constructor(context: Context, wvUCWebChromeClient: WVUCWebChromeClient) {
        this.wvWebChromeClient = WVWebChromeClient(context)
        this.wvUCWebChromeClient = wvUCWebChromeClient
        this.context = context
    }

    constructor(context: Context) {
        this.wvWebChromeClient = WVWebChromeClient(context)
        this.wvUCWebChromeClient = WVUCWebChromeClient(context)
        this.context = context
    }

    /**
     * The two onJsConfirm overloads are chosen at compile time by argument types and pass
     * everything unchanged to the delegate of the matching engine.
     */
    fun onJsConfirm(webView: WebView?, url: String?, message: String?, jsResult: JsResult?): Boolean {
        return wvUCWebChromeClient.onJsConfirm(webView, url, message, jsResult)
    }

    fun onJsConfirm(webView: android.webkit.WebView, url: String?, message: String?, jsResult: android.webkit.JsResult?): Boolean {
        return wvWebChromeClient.onJsConfirm(webView, url, message, jsResult)
    }

    /**
     * Dispatches on the runtime type of the view; a view that is neither engine's WebView, or
     * null, is silently ignored.
     */
    open fun onReceivedTitle(webView: IWVWebView?, title: String?) {
        if (webView is android.webkit.WebView) {
            wvWebChromeClient.onReceivedTitle(webView, title)
        } else if (webView is WebView) {
            wvUCWebChromeClient.onReceivedTitle(webView, title)
        }
    }

    /**
     * Returns a new anonymous client on every call, not the stored wvWebChromeClient, so prompt
     * and title events reach this holder's overridable methods.
     */
    fun getWVWebChromeClient(): WVWebChromeClient {
        return object : WVWebChromeClient(context) {
            override fun onJsPrompt(view: android.webkit.WebView?, url: String?, message: String?, defaultValue: String?, result: android.webkit.JsPromptResult?): Boolean {
                return this@WebChromeClientHolder.onJsPrompt(view, url, message, defaultValue, result)
            }

            override fun onReceivedTitle(view: android.webkit.WebView?, title: String?) {
                this@WebChromeClientHolder.onReceivedTitle(view as IWVWebView, title)
            }
        }
    }

    fun getWVUCWebChromeClient(): WVUCWebChromeClient {
        return object : WVUCWebChromeClient(context) {
            override fun onJsPrompt(webView: WebView?, url: String?, message: String?, defaultValue: String?, result: com.uc.webview.export.JsPromptResult?): Boolean {
                return this@WebChromeClientHolder.onJsPrompt(webView, url, message, defaultValue, result)
            }

            override fun onReceivedTitle(view: WebView?, title: String?) {
                this@WebChromeClientHolder.onReceivedTitle(view as IWVWebView, title)
            }

            /**
             * Only the UC client forwards progress, so onProgressChanged never fires for the
             * platform engine through these getters.
             */
            override fun onProgressChanged(view: WebView?, newProgress: Int) {
                this@WebChromeClientHolder.onProgressChanged(view as IWVWebView, newProgress)
            }


            override fun onShowFileChooser(
                webView: WebView?,
                filePathCallback: ValueCallback<Array<Uri>>?,
                fileChooserParams: WebChromeClient.FileChooserParams?
            ): Boolean {
                // Without an intent or a callback to report to, the default chooser handling from
                // the superclass is used instead.
                val intent: Intent? = fileChooserParams?.createIntent()
                if (intent == null || filePathCallback == null) {
                    return super.onShowFileChooser(webView, filePathCallback, fileChooserParams)
                }
                intent.type = "*/*"
                val rawTypes = fileChooserParams?.acceptTypes
                val flattened: MutableSet<String> = LinkedHashSet()
                rawTypes?.forEach { entry ->
                    entry!!.split(",").forEach { part ->
                        val trimmed = part.trim()
                        if (trimmed.isNotEmpty()) flattened.add(trimmed)
                    }
                }
                if (flattened.isNotEmpty()) {
                    intent.putExtra(Intent.EXTRA_MIME_TYPES, flattened.toTypedArray())
                }
                // The callback is kept before the chooser starts, so the selected files can later
                // be delivered through mFilePathCallback.
                mFilePathCallback = filePathCallback
                try {
                    val activity = WVContextUtil.getRealContext(webView?.context)
                    if (activity is Activity) {
                        activity.startActivityForResult(Intent.createChooser(intent, "choose"), 15)
                        return true
                    }
                } catch (t: Throwable) {
                }
                // Reached when the real context is not an Activity or launching fails; false tells
                // the engine no chooser was shown.
                return false
            }


        }
    }

    /**
     * Empty hook for subclasses; it receives progress only from the UC client built by
     * getWVUCWebChromeClient.
     */
    open fun onProgressChanged(view: IWVWebView, newProgress: Int) {
    }

    fun onJsPrompt(webView: WebView?, url: String?, message: String?, defaultValue: String?, jsPromptResult: com.uc.webview.export.JsPromptResult?): Boolean {
        // The "wv_hybrid:" default value marks a bridge call; the message is parsed and reported,
        // and the monitor may receive null when parsing fails.
        if (defaultValue != null && defaultValue == "wv_hybrid:") {
            val methodContext = getMethodContext(message)
            WVBridgeMonitor.onBridgeRequest(methodContext)
        }
        // The delegate handles the prompt whether or not it was a bridge call; reporting does not
        // change the returned result.
        return wvUCWebChromeClient.onJsPrompt(webView, url, message, defaultValue, jsPromptResult)
    }

    fun onJsPrompt(view: android.webkit.WebView?, url: String?, message: String?, defaultValue: String?, result: android.webkit.JsPromptResult?): Boolean {
        if (defaultValue != null && defaultValue == "wv_hybrid:") {
            val methodContext = getMethodContext(message)
            WVBridgeMonitor.onBridgeRequest(methodContext)
        }
        return wvWebChromeClient.onJsPrompt(view, url, message, defaultValue, result)
    }

    companion object {
        // Parses "hybrid://objectName:token/methodName?params"
        fun getMethodContext(url: String?): WVMethodContext? {
            var context: WVMethodContext? = null
            if (url != null) {
                if (url.startsWith("hybrid://")) {
                    try {
                        context = WVMethodContext()
                        context.url = url
                        var start = 9
                        var end = url.indexOf(':', start)
                        context.objectName = url.substring(start, end)
                        start = end + 1
                        end = url.indexOf('/', start)
                        context.token = url.substring(start, end)
                        start = end + 1
                        end = url.indexOf('?', start)
                        // Any '?' found is at or after start, so end > 0 means present; without
                        // one the rest of the string is the method name and params stay unset.
                        if (end > 0) {
                            context.methodName = url.substring(start, end)
                            start = end + 1
                            context.params = url.substring(start)
                        } else {
                            context.methodName = url.substring(start)
                        }
                        return if (context.objectName.isNotEmpty() && context.token.isNotEmpty() && context.methodName.isNotEmpty()) {
                            context
                        } else {
                            null
                        }
                    } catch (ignore: StringIndexOutOfBoundsException) {
                    }
                }
            }
            return null
        }
    }
}
