/*
 * Hosts a WindVane web view and ties its page callbacks to a loading indicator, a slow-load toast,
 * error views, request interception and browse-task reporting. onCreate must run before any load,
 * because it builds the main-thread handler and reads the timeout settings that the client
 * callbacks installed in onWebViewReady depend on. Each load starts in onPageStarted, which
 * records the start time, shows loading and arms the timer. It then ends either in onPageFinished,
 * which injects the safe-area CSS, clears history if flagged, reports success and starts the
 * browse task, or in onReceivedError, which shows an error view whose retry calls refreshIfError.
 * reload, refresh and loadUrl all reset the back-press event, and onDestroyView removes every
 * pending handler message and callback.
 */
package com.tmall.campus.webview.base

import android.content.Context
import android.graphics.Bitmap
import android.net.Uri
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.os.Message
import android.os.SystemClock
import android.taobao.windvane.extra.uc.WVUCWebView
import android.taobao.windvane.standardmodal.WVStandardEventCenter
import android.taobao.windvane.webview.IWVWebView
import android.taobao.windvane.webview.WVUIModel
import android.taobao.windvane.webview.WVWebView
import android.text.TextUtils
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.RelativeLayout

import com.alibaba.fastjson.JSON
import com.tmall.campus.apicenter.R
import com.tmall.campus.configcenter.ConfigUtils
import com.tmall.campus.ui.invisible
import com.tmall.campus.ui.util.Resource
import com.tmall.campus.ui.widget.AbnormalStateView
import com.tmall.campus.utils.ToastUtils
import com.tmall.campus.webview.WebContainer
import com.tmall.campus.webview.WebTracker
import com.tmall.campus.webview.holder.WebChromeClientHolder
import com.tmall.campus.webview.holder.WebViewClientHolder
import com.tmall.campus.webview.inspect.JSIInspector
import com.tmall.campus.webview.utils.WebPFixUtils
import com.uc.webview.export.WebResourceRequest
import com.uc.webview.export.WebResourceResponse

/**
 * @description: Webview容器基类,主要是对WebViewClient、WebChromeClient以及错误视图进行封装
 */
open class BrowserFragment : BaseWebViewFragment(), Handler.Callback {

    /**
     * Main-looper handler created in onCreate; being lateinit, any use before onCreate throws. It
     * carries both EVENT_REFRESH messages and the slow-load toast runnable.
     */
    private lateinit var uiHandler: Handler
    /**
     * The armed toast runnable, kept so cancelLoadTimer can remove exactly it; null when no timer
     * is pending.
     */
    private var loadRunnable: Runnable? = null
    /**
     * Event fired to the page by goBack when native history cannot go back; reload, refresh and
     * loadUrl clear it, so the page must set it again after each load.
     */
    private var backPressEvent: String? = null
    /**
     * Read once from the container url in onWebViewReady and consumed by startBrowseTask, which
     * nulls this field and browseTime after the first finished page.
     */
    private var browseTaskId: String? = null
    /**
     * A non-numeric browseTime query value becomes null through toIntOrNull.
     */
    private var browseTime: Int? = null

    /**
     * Uptime in ms taken at onPageStarted; onPageFinished subtracts it to get the loadSuccess
     * duration.
     */
    private var startLoadTime: Long = 0

    private var webTitle: String? = null
    /**
     * Url of the last failed load, used to suppress the success report for that same url, then
     * cleared.
     */
    private var errorUrl: String? = null
    /**
     * Delay in ms before the slow-load toast, read from config, 5000 by default.
     */
    private var time: Long = DEFAULT_LOAD_TIME
    /**
     * When config turns this off, startLoadTimer arms nothing.
     */
    private var enableShowToast: Boolean = true

    // 当前webview清除历史栈的标记位
    @Volatile
    var clearHistoryCache: Boolean = false

    /**
     * Subclass hook asked after the global url interceptor; returning true stops the web view from
     * loading the url itself.
     */
    open fun overrideUrlLoading(webView: IWVWebView, url: String): Boolean {
        return false
    }

    /**
     * Subclass hook run on the finish path after errorUrl has been cleared.
     */
    open fun pageFinished() {}

    /**********************
     * HANDLE ERROR
     **********************/

    fun refreshIfError() {
        // Acts only while the error page is showing, so a retry tap on an already hidden error
        // view does nothing.
        val model: WVUIModel? = webView.wvuiModel
        if (model?.isErrorShow == true) {
            refresh()
            model.hideErrorPage()
        }
    }

    /**********************
     * HANDLE ERROR END
     **********************/

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // taskManager gets the root view here; startBrowseTask later uses the same taskManager
        // after a page finishes.
        taskManager.setRootView(view)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Using this fragment as the callback routes EVENT_REFRESH messages into handleMessage on
        // the UI thread.
        uiHandler = Handler(Looper.getMainLooper(), this)

        enableShowToast = ConfigUtils.readBoolConfig(ENABLE_WEBVIEW_LOAD_TIMEOUT, true)
        time = ConfigUtils.readLongConfig(WEBVIEW_LOAD_TIME, DEFAULT_LOAD_TIME)
    }

    override fun handleMessage(msg: Message): Boolean {
        // EVENT_REFRESH refreshes and then re-arms itself, repeating until onPageStarted or
        // onDestroyView removes the message; any other message is left unhandled by returning
        // false.
        return when (msg.what) {
            EVENT_REFRESH -> {
                refresh()
                autoRefreshIfNeed()
                true
            }
            else -> {
                false
            }
        }
    }

    fun autoRefreshIfNeed() {
        // Removing first keeps at most one refresh pending, however often this is called.
        uiHandler.removeMessages(EVENT_REFRESH)
        val autoRefreshDelayTime =
            ConfigUtils.readLongConfig("config_webview_error_refresh_delay", 50000L)
        // A delay of zero or less turns auto refresh off; the default is 50000 ms.
        if (autoRefreshDelayTime <= 0) {
            return
        }
        uiHandler.sendEmptyMessageDelayed(
            EVENT_REFRESH,
            autoRefreshDelayTime
        )
    }

    override fun goBack(): Boolean {
        // With the config off, super.goBack is skipped by short-circuit; false is returned only
        // when neither history nor a back-press event handled the press.
        return if (ConfigUtils.readBoolConfig("config_webview_goback_enable", true)
            && super.goBack()
        ) {
            true
        } else {
            if (!TextUtils.isEmpty(backPressEvent)) {
                webView.fireEvent(backPressEvent, null)
                true
            } else {
                false
            }
        }
    }

    fun cleanHistory(view: IWVWebView) {
        // One-shot flag: reset before clearing, so one request clears once, on the next finished
        // page. Other IWVWebView types only reset the flag.
        if (!clearHistoryCache) {
            return
        }
        clearHistoryCache = false
        // 清除历史记录
        if (view is WVUCWebView) {
            view.clearHistory()
            view.clearCache()
        } else if (view is WVWebView) {
            view.clearCache()
            view.clearHistory()
        }
    }

    override fun onWebViewReady() {
        super.onWebViewReady()
        // Browse parameters come from the fragment's container url, not from each page navigated
        // to later.
        val containerUri = url?.let { Uri.parse(it) }
        this.browseTaskId = containerUri?.getQueryParameter("browseTaskId")
        this.browseTime = containerUri?.getQueryParameter("browseTime")?.toIntOrNull()
        webView.setWebViewClient(
            object : WebViewClientHolder(webView._getContext()) {

                override fun onPageStarted(view: IWVWebView, url: String, favicon: Bitmap?) {
                    startLoadTime = SystemClock.uptimeMillis()
                    WebTracker.report("startLoad", url)
                    super.onPageStarted(view, url, favicon)
                    // A new load cancels any pending auto refresh.
                    uiHandler.removeMessages(EVENT_REFRESH)
                    val uri=Uri.parse(url)
                    (activity as? WebViewActivity)?.processParam(uri)
                    loadType = uri.getQueryParameter("loadType")
                    webShowLoading()
                    startLoadTimer()
                }

                override fun onPageFinished(view: IWVWebView, url: String) {
                    // Safe-area CSS, inspector and history clearing run before
                    // super.onPageFinished.
                    safeAreaAdapt()
                    JSIInspector.inject(webView)
                    cleanHistory(view)
                    super.onPageFinished(view, url)
                    // Example: a load of a url fails, so errorUrl holds it; a following finish for
                    // that url reports no loadSuccess, and the reset lets a later finish report.
                    if (errorUrl != url) {
                        WebTracker.report("loadSuccess", url, (SystemClock.uptimeMillis() - startLoadTime).toString())
                    }
                    errorUrl = null
                    pageFinished()
                    val uri=Uri.parse(url)
                    // toBooleanStrictOrNull accepts only exact "true" or "false"; "True" or "1"
                    // gives null, so only the progress bar is hidden.
                    val autoClose=uri.getQueryParameter("autoClose")?.toBooleanStrictOrNull()
                    if(autoClose==true){
                        webHideLoading()
                    }else{
                        progressBar?.invisible()
                    }
                    cancelLoadTimer()
                    // The browse fields are cleared inside startBrowseTask, so later finished
                    // pages pass nulls.
                    startBrowseTask(browseTaskId,browseTime)
                }

                override fun onUCReceivedHttpError(
                    webview: com.uc.webview.export.WebView?,
                    request: WebResourceRequest?,
                    response: WebResourceResponse?
                ) {
                    // Builds request and response metadata, serialized with fastjson; a null url
                    // or status code is reported as the text "null".
                    super.onUCReceivedHttpError(webview, request, response)
                    val uri = request?.url
                    val statusCode = response?.statusCode
                    val params = hashMapOf<String, Any?>()
                    params["origin"] = this@BrowserFragment.url
                    params["method"] = request?.method
                    params["reqHeaders"] = request?.requestHeaders
                    params["resHeaders"] = response?.responseHeaders
                    params["encoding"] = response?.encoding
                    params["mimeType"] = response?.mimeType
                    params["reasonPhrase"] = response?.reasonPhrase
                    WebTracker.report("httpError", uri.toString(), statusCode.toString(), JSON.toJSONString(params))
                }

                override fun onReceivedError(webView: IWVWebView, errorCode: Int, description: String, failingUrl: String) {
                    super.onReceivedError(webView, errorCode, description, failingUrl)
                    errorUrl = failingUrl
                    // Any code other than the timeout code gets the no-network view.
                    if (errorCode == -8) {
                        // 连接超时
                        setErrorView(
                            webView._getContext(),
                            R.drawable.ic_network_timeout,
                            Resource.getString(R.string.error_network_timeout_tip),
                            Resource.getString(R.string.please_refresh_page)
                        )
                    } else {
                        setErrorView(
                            webView._getContext(),
                            R.drawable.ic_no_network,
                            Resource.getString(R.string.error_network_lost_tip),
                            Resource.getString(R.string.please_refresh_page)
                        )
                    }
                    // A failed load also cancels the slow-load toast.
                    cancelLoadTimer()
                }

                override fun shouldOverrideUrlLoading(webView: IWVWebView, url: String): Boolean {
                    // 优先处理Url拦截
                    if (WebContainer.urlLoadInterceptor?.process(activity, webView, url, this@BrowserFragment.url) == true) {
                        return true
                    }
                    if (overrideUrlLoading(webView, url)) {
                        return true
                    }
                    return super.shouldOverrideUrlLoading(webView, url)
                }

                override fun shouldInterceptRequest(
                    view: IWVWebView,
                    request: WebResourceRequest?
                ): WebResourceResponse? {
                    val url = request?.url?.toString()
                    // The first non-null response wins: interceptor, then the WebP helper, then
                    // the default; the url-string overload below follows the same chain.
                    WebContainer.urlLoadInterceptor?.intercept(view, url)?.let { return it }
                    WebPFixUtils.fixWebPUrl(url)?.let { return it }
                    return super.shouldInterceptRequest(view, request)
                }

                override fun shouldInterceptRequest(
                    view: IWVWebView,
                    url: String?
                ): WebResourceResponse? {
                    WebContainer.urlLoadInterceptor?.intercept(view, url)?.let { return it }
                    WebPFixUtils.fixWebPUrl(url)?.let { return it }
                    return super.shouldInterceptRequest(view, url)
                }
            })
        webView.setWebChromeClient(object : WebChromeClientHolder(webView._getContext()) {
            override fun onReceivedTitle(webView: IWVWebView?, s: String?) {
                super.onReceivedTitle(webView, s)
                Log.d(TAG, "onReceivedTitle: $s")
                // Null, empty and "http"-prefixed titles are ignored, so getPageName keeps the
                // last real title.
                if (!s.isNullOrEmpty()) {
                    if (!s.startsWith("http")) {
                        (activity as? WebViewActivity)?.setWebViewTitle(s)
                        webTitle = s
                    }
                }
            }

            override fun onProgressChanged(view: IWVWebView, newProgress: Int) {
                super.onProgressChanged(view, newProgress)
                updateLoadingProgress(newProgress)
            }
        })
    }

    fun startLoadTimer() {
        // Cancelling first leaves one pending toast; it shows only if the fragment is still
        // resumed and visible when it fires, for example 5000 ms later by default.
        cancelLoadTimer()
        if (!enableShowToast) {
            return
        }
        val runnable = Runnable {
            if (isResumed && isVisible) {
                ToastUtils.showToast("网络较慢，请耐心等待...")
            }
        }
        loadRunnable = runnable
        uiHandler.postDelayed(runnable, time)
    }

    fun startBrowseTask(browseTaskId:String?,browseTime: Int?){
        // addPageViewTask receives the values even when null, but startTask runs only with a
        // non-null id.
        taskManager.addPageViewTask(browseTaskId,browseTime)
        browseTaskId?.let {
            taskManager.startTask(it)
        }
        this.browseTaskId=null
        this.browseTime=null
    }

    fun cancelLoadTimer() {
        // Also drops the reference, so a later cancel is a no-op.
        loadRunnable?.let {
            uiHandler.removeCallbacks(it)
            loadRunnable = null
        }
    }

    override fun getPageName(): String? {
        // Null until a title is accepted.
        return webTitle
    }

    fun setErrorView(
        context: Context,
        imgId: Int,
        status: String,
        tip: String
    ) {
        // The view's retry calls refreshIfError; setViewParams detaches and sizes it before it is
        // installed and shown as the error page.
        val abnormalStateView = AbnormalStateView(context)
        abnormalStateView.setErrorImage(imgId)
        abnormalStateView.setErrorStatus(status)
        abnormalStateView.setErrorTip(tip)
        abnormalStateView.setRetryEnable(true)
        abnormalStateView.setRefreshListener {
            refreshIfError()
        }
        setViewParams(abnormalStateView)
        webView.wvuiModel?.errorView = abnormalStateView
        webView.wvuiModel?.loadErrorPage()
    }

    /**********************
     * OVERRIDE LOAD URL
     **********************/

    fun setBackPressEvent(event: String?) {
        backPressEvent = event
    }

    override fun reload() {
        backPressEvent = null
        // With nothing loaded yet, the stored url is loaded instead; if that is null too, nothing
        // loads but "reload" is still reported.
        if (TextUtils.isEmpty(webView.url)) {
            val url = this.url
            if (url != null) {
                loadUrl(url)
            }
        } else {
            super.reload()
        }
        WebTracker.report("reload", webView.url)
    }

    override fun refresh() {
        // Hides the error page first and uses the same fallback as reload, without a report.
        webView.wvuiModel?.hideErrorPage()
        backPressEvent = null
        if (TextUtils.isEmpty(webView.url)) {
            val url = this.url
            if (url != null) {
                loadUrl(url)
            }
        } else {
            super.refresh()
        }
    }

    override fun loadUrl(url: String) {
        backPressEvent = null
        // Storing the url keeps the reload and refresh fallbacks and RootBrowserFragment.isRootUrl
        // on the latest target.
        this.url = url
        super.loadUrl(url)
    }

    /**********************
     * OVERRIDE LOAD URL END
     **********************/

    override fun onDestroyView() {
        super.onDestroyView()
        // A null token removes every callback and message on this handler; cancelLoadTimer then
        // clears the stale runnable reference.
        uiHandler.removeCallbacksAndMessages(null)
        cancelLoadTimer()
    }

    override fun onProgressViewCreate(container: ViewGroup?): View {
        return LayoutInflater.from(activity).inflate(com.tmall.campus.ui.R.layout.view_fullscreen_loading, container, false)
    }

    fun setViewParams(view: View) {
        // Detaching lets the view be added again; existing RelativeLayout params are kept, others
        // become match_parent both ways, centered horizontally.
        val parent = view.parent
        if (parent is ViewGroup) {
            parent.removeView(view)
        }
        val params = view.layoutParams
        if (params !is RelativeLayout.LayoutParams) {
            val lps = RelativeLayout.LayoutParams(-1, -1)
            lps.addRule(RelativeLayout.CENTER_HORIZONTAL, 1)
            view.layoutParams = lps
        }
    }

    fun postNotificationToJS(eventName: String?, eventData: String?) {
        // Sends a named event with string data to the page's JS through the WindVane event center.
        WVStandardEventCenter.postNotificationToJS(webView, eventName, eventData)
    }

    fun safeAreaAdapt(){
        // Converts the status bar height into a CSS vw value: for example 96 px on a 1080 px wide
        // screen gives about 8.89vw. Nothing is injected when the dimen is missing, and any
        // exception is printed and swallowed.
        val context=webView._getContext()
        try {
            val statusBarHeightId = context.resources.getIdentifier("status_bar_height", "dimen", "android")
            val statusBarHeight=if(statusBarHeightId>0) context.resources.getDimensionPixelSize(statusBarHeightId) else 0
            if(statusBarHeightId>0){
                val css="document.documentElement.style.setProperty('--campus-safe-area-inset-top', '${statusBarHeight.toDouble()/context.resources.displayMetrics.widthPixels*100}vw')"
                webView.evaluateJavascript(css)
            }
        }catch(e:Throwable){
            e.printStackTrace()
        }
    }

    companion object {
        const val TAG = "BrowserFragment"
        /**
         * The only message code handleMessage handles.
         */
        const val EVENT_REFRESH = 1
        const val WEBVIEW_LOAD_TIME = "webview_load_time"
        const val ENABLE_WEBVIEW_LOAD_TIMEOUT = "enable_webview_load_timeout"
        const val DEFAULT_LOAD_TIME = 5000L
    }
}
