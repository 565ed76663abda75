/*
 * Wraps one WindVane web engine, either the UC kernel or the Chromium-based WVWebView, in a
 * FrameLayout and exposes it through IWVWebView. The WebkitType constructor creates the engine,
 * adds it as a full-size child, and then sets up bridge objects, clients, settings and download
 * handling in init. Most methods check whether mWebView is a WVWebView and otherwise cast it to
 * WVUCWebView, so they expect only these two engine types. Scripts the engine evaluates are also
 * inspected, and WindVane success and failure callbacks are reported to WVBridgeMonitor.
 * initWebView must run before any other member is used.
 */
package com.tmall.campus.webview.holder

import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.taobao.windvane.extra.uc.WVUCWebView
import android.taobao.windvane.webview.IWVWebView
import android.taobao.windvane.webview.WVUIModel
import android.taobao.windvane.webview.WVWebView
import android.util.AttributeSet
import android.view.View
import android.view.ViewGroup
import android.webkit.ValueCallback
import android.widget.FrameLayout

import com.tmall.campus.configcenter.ConfigUtils
import com.tmall.campus.route.openSystemBrowser
import com.tmall.campus.utils.AppInfo
import com.tmall.campus.webview.WVBridgeContainer
import com.tmall.campus.webview.WVBridgeEngineDelegate
import com.tmall.campus.webview.WebkitType
import com.tmall.campus.webview.monitor.WVBridgeMonitor

class WebViewHolder @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyle: Int = 0
) : FrameLayout(context, attrs, defStyle), IWVWebView {
    /**
     * Set only by initWebView. Any access before that throws UninitializedPropertyAccessException,
     * including through the IWVWebView delegates at the end of the class.
     */
    lateinit var mWebView: IWVWebView
    private var mWebViewClient: WebViewClientHolder? = null
    private var mWebChromeClient: WebChromeClientHolder? = null
    /**
     * Read from config once, on first access, with a default of false. Only the UC branch uses it:
     * when false, the UC view is told not to use the Taobao network.
     */
    private val useTaoBaoNetwork: Boolean by lazy {
        ConfigUtils.readBoolConfig("windvane_use_taobao_network", false)
    }

    companion object {
        /**
         * Scripts starting with one of these four prefixes are treated as bridge callbacks in
         * onJavaScriptEvaluated. The two SUCCESS prefixes also set the success flag sent to the
         * monitor.
         */
        const val SUCCESS_CALLBACK_PREFIX1 = "javascript:window.WindVane&&window.WindVane.onSuccess"
        const val SUCCESS_CALLBACK_PREFIX2 = "javascript:window.__windvane__&&window.__windvane__.onSuccess&&window.__windvane__.onSuccess"
        const val FAILURE_CALLBACK_PREFIX1 = "javascript:window.WindVane&&window.WindVane.onFailure"
        const val FAILURE_CALLBACK_PREFIX2 = "javascript:window.__windvane__&&window.__windvane__.onFailure&&window.__windvane__.onFailure"
    }

    constructor(context: Context, webkitType: WebkitType) : this(context, null) {
        initWebView(context, webkitType)
    }

    /**
     * Each branch makes an anonymous subclass that overrides the one-argument evaluateJavascript,
     * so every script that engine runs is also passed to onJavaScriptEvaluated.
     */
    fun initWebView(context: Context, webkitType: WebkitType) {
        when (webkitType) {
            WebkitType.UC -> {
                mWebView = object : WVUCWebView(context) {
                    init {
                        settings.setLowPriWpkBid(AppInfo.getUCH5AppBid())
                        setLongPressSaveImage(false)
                        if (!useTaoBaoNetwork) {
                            setUseTaobaoNetwork(false)
                        }
                    }

                    // super runs first, so the monitor sees a script only after it has been handed
                    // to the engine.
                    override fun evaluateJavascript(script: String?) {
                        super.evaluateJavascript(script)
                        onJavaScriptEvaluated(script)
                    }

                }
            }
            WebkitType.CHROMIUM -> {
                mWebView = object : WVWebView(context) {

                    override fun evaluateJavascript(script: String?) {
                        super.evaluateJavascript(script)
                        onJavaScriptEvaluated(script)
                    }

                }
            }
        }
        // The cast succeeds because both engine classes are Views, and MATCH_PARENT makes the
        // engine fill the holder.
        addView(
            mWebView as View,
            ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT
            )
        )
        // Must come after mWebView is assigned, because every step in init casts or calls
        // mWebView.
        init(context)
    }

    fun init(context: Context) {
        // Page scripts can reach these objects under the global names "__windvane__" and
        // "__container__".
        addJavaScriptInterface(
            WVBridgeEngineDelegate(mWebView),
            "__windvane__"
        )
        addJavaScriptInterface(
            WVBridgeContainer(mWebView),
            "__container__"
        )
        setWebViewClient(WebViewClientHolder(context))
        setWebChromeClient(WebChromeClientHolder(context))
        setWebViewSettings()
        setDownloadListener()
    }

    // if web download file, use system browser to download
    fun setDownloadListener() {
        // The else branch assumes a WVUCWebView, so any other IWVWebView would fail the cast with
        // ClassCastException; the same pattern recurs in the methods below.
        if (mWebView is WVWebView) {
            (mWebView as WVWebView).setDownloadListener { url, _, _, _, _ ->
                downloadBySystemBrowser(url)
            }
        } else {
            (mWebView as WVUCWebView).setDownloadListener { url, _, _, _, _ ->
                downloadBySystemBrowser(url)
            }
        }
    }

    /**
     * matches() needs the whole URL to fit the configured pattern, not just a part of it. URLs
     * that don't match are dropped, and nothing is downloaded.
     */
    fun downloadBySystemBrowser(url: String) {
        val configRegex =
            ConfigUtils.readStringConfig("web_download_file_rule", "")
        val isMatch = Regex(configRegex).matches(url)
        if (isMatch) {
            context.openSystemBrowser(url)
        }
    }

    fun setWebViewClient(webViewClientHolder: WebViewClientHolder) {
        if (mWebView is WVWebView) {
            (mWebView as WVWebView).webViewClient = webViewClientHolder.getWVWebViewClient()
        } else {
            (mWebView as WVUCWebView).setWebViewClient(webViewClientHolder.getWVUCWebViewClient())
        }
        // The holder is kept after the engine has received its client.
        mWebViewClient = webViewClientHolder
    }

    fun setWebChromeClient(webChromeClientHolder: WebChromeClientHolder) {
        if (mWebView is WVWebView) {
            (mWebView as WVWebView).setWebChromeClient(webChromeClientHolder.getWVWebChromeClient())
        } else {
            (mWebView as WVUCWebView).setWebChromeClient(webChromeClientHolder.getWVUCWebChromeClient())
        }
        mWebChromeClient = webChromeClientHolder
    }

    /**
     * The same six settings are applied to either engine through WebSettingsHolder.
     */
    @SuppressLint("SetJavaScriptEnabled")
    fun setWebViewSettings() {
        val settingsHolder = if (mWebView is WVWebView) {
            WebSettingsHolder((mWebView as WVWebView).settings)
        } else {
            WebSettingsHolder((mWebView as WVUCWebView).settings)
        }
        settingsHolder.setJavaScriptEnabled(true)
        settingsHolder.setSupportZoom(false)
        settingsHolder.useWideViewPort(true)
        settingsHolder.loadWithOverviewMode(true)
        settingsHolder.setMediaPlaybackRequiresUserGesture(false)
        settingsHolder.setBuiltInZoomControls(false)
    }

    // Reports the callback id and result of WindVane bridge callbacks to the monitor
    fun onJavaScriptEvaluated(script: String?) {
        if (script == null) {
            return
        }

        // The prefixes contain no "(" or ",", so the first "(" and the first "," found come after
        // the function name.
        val index = script.indexOf("(")
        if (index == -1) {
            return
        }
        if (script.startsWith(SUCCESS_CALLBACK_PREFIX2)
            || script.startsWith(SUCCESS_CALLBACK_PREFIX1)
            || script.startsWith(FAILURE_CALLBACK_PREFIX2)
            || script.startsWith(FAILURE_CALLBACK_PREFIX1)
        ) {
            val splitIndex = script.indexOf(",")
            var callbackID: String
            var callbackResult: String
            try {
                // Example: for "…onSuccess('12','{}');", a quote follows "(", so the id is the
                // text between the quotes, "12". For "…onSuccess(12,'x');" the id is the text from
                // "(" to the comma, "12".
                callbackID = if (script.substring(index+1, index+2) == "'") {
                    script.substring(index+2, splitIndex - 1)
                } else {
                    script.substring(index+1, splitIndex)
                }
                // Skips the comma and the opening quote, and drops the last three characters (for
                // example "');"). With "('12','{}');" this leaves "{}".
                callbackResult = script.substring(splitIndex + 2, script.length - 3)
            } catch (e: Exception) {
                return
            }
            // The third argument is true only for the two success prefixes; failure callbacks send
            // false.
            WVBridgeMonitor.onBridgeCallback(
                callbackID, callbackResult,
                script.startsWith(SUCCESS_CALLBACK_PREFIX2)
                        || script.startsWith(SUCCESS_CALLBACK_PREFIX1)
            )
        }
    }

    fun canGoBack(): Boolean {
        return if (mWebView is WVWebView) {
            (mWebView as WVWebView).canGoBack()
        } else {
            (mWebView as WVUCWebView).canGoBack()
        }
    }

    fun isAlive(): Boolean {
        return if (mWebView is WVWebView) {
            (mWebView as WVWebView).isAlive
        } else {
            (mWebView as WVUCWebView).isLive
        }
    }

    fun addJavaScriptInterface(obj: Any, name: String) {
        if (mWebView is WVWebView) {
            (mWebView as WVWebView).addJavascriptInterface(obj, name)
        } else {
            (mWebView as WVUCWebView).addJavascriptInterface(obj, name)
        }
    }

    fun onPause() {
        if (mWebView is WVWebView) {
            (mWebView as WVWebView).onPause()
        } else {
            (mWebView as WVUCWebView).onPause()
        }
    }

    fun onResume() {
        if (mWebView is WVWebView) {
            (mWebView as WVWebView).onResume()
        } else {
            (mWebView as WVUCWebView).onResume()
        }
    }

    fun destroy() {
        if (mWebView is WVWebView) {
            (mWebView as WVWebView).destroy()
        } else {
            (mWebView as WVUCWebView).destroy()
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        if (mWebView is WVWebView) {
            (mWebView as WVWebView).onActivityResult(requestCode, resultCode, data)
        } else {
            (mWebView as WVUCWebView).onActivityResult(requestCode, resultCode, data)
        }
    }

    /**
     * The Chromium engine is itself the core view. For UC, the inner coreView is returned, and !!
     * throws NullPointerException if it is null.
     */
    fun getCoreView(): View {
        return if (mWebView is WVWebView) {
            mWebView as WVWebView
        } else {
            (mWebView as WVUCWebView).coreView!!
        }
    }

    /**
     * Unlike the other dispatchers, this one checks both types and throws NullPointerException for
     * any other engine instead of failing a cast.
     */
    val wvuiModel: WVUIModel? get() {
        return if (mWebView is WVWebView) {
            (mWebView as WVWebView).wvUIModel
        } else if (mWebView is WVUCWebView) {
            (mWebView as WVUCWebView).wvUIModel
        } else {
            throw NullPointerException()
        }
    }

    fun reload() {
        if (mWebView is WVWebView) {
            (mWebView as WVWebView).reload()
        } else {
            (mWebView as WVUCWebView).reload()
        }
    }

    /**
     * The IWVWebView overrides from here on call through the interface directly, without checking
     * the engine type.
     */
    override fun loadUrl(url: String?) {
        mWebView.loadUrl(url)
    }

    override fun _post(runnable: Runnable?): Boolean {
        return mWebView._post(runnable)
    }

    override fun refresh() {
        mWebView.refresh()
    }

    override fun getUrl(): String {
        return mWebView.url
    }

    /**
     * This reaches the engine subclass's override, so callbacks sent through the holder are
     * reported to the monitor too.
     */
    override fun evaluateJavascript(script: String?) {
        mWebView.evaluateJavascript(script)
    }

    /**
     * The engine subclasses built in initWebView do not override this two-argument form.
     */
    override fun evaluateJavascript(script: String?, resultCallback: ValueCallback<String>?) {
        mWebView.evaluateJavascript(script, resultCallback)
    }

    override fun back(): Boolean {
        return mWebView.back()
    }

    override fun fireEvent(event: String?, data: String?) {
        mWebView.fireEvent(event, data)
    }

    override fun getDataOnActive(): String {
        return mWebView.dataOnActive
    }

    override fun setDataOnActive(data: String?) {
        mWebView.setDataOnActive(data)
    }

    override fun getView(): View {
        return mWebView.view
    }

    override fun showLoadingView() {
        mWebView.showLoadingView()
    }

    override fun hideLoadingView() {
        mWebView.hideLoadingView()
    }

    override fun clearCache() {
        mWebView.clearCache()
    }

    override fun addJsObject(name: String?, instance: Any?) {
        mWebView.addJsObject(name, instance)
    }

    override fun getJsObject(name: String?): Any {
        return mWebView.getJsObject(name)
    }

    override fun _getContext(): Context {
        return mWebView.context
    }

    override fun getUserAgentString(): String {
        return mWebView.userAgentString
    }

    override fun setUserAgentString(ua: String?) {
        mWebView.userAgentString = ua
    }

}
