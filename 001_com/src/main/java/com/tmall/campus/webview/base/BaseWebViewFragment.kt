/*
 * Hosts a web page inside a fragment. onCreate reads the "url" argument. initView builds the
 * holder through the factory and finds the container and progress bar, then on the main dispatcher
 * waits until the web container reports it is initialized before attaching the web view and
 * loading the url. Lifecycle callbacks and activity results are forwarded to the holder, which is
 * detached and destroyed in onDestroy. Loading is shown either as an overlay picked by loadType or
 * as the progress bar, and soft keyboard show and hide events are passed to page scripts with the
 * keyboard height.
 */
package com.tmall.campus.webview.base

import android.content.Intent
import android.os.Bundle
import android.taobao.windvane.standardmodal.WVStandardEventCenter
import android.view.View
import android.view.ViewGroup
import android.widget.ProgressBar
import android.widget.RelativeLayout
import com.alibaba.fastjson.JSONObject
import com.tmall.campus.logger.Logger
import com.tmall.campus.ui.gone
import com.tmall.campus.ui.invisible
import com.tmall.campus.ui.visible
import com.tmall.campus.ui.base.BaseFragment
import com.tmall.campus.utils.SoftKeyBoardHelper
import com.tmall.campus.utils.extensions.launch
import com.tmall.campus.webview.R
import com.tmall.campus.webview.WebContainer
import com.tmall.campus.webview.WebViewFactory
import com.tmall.campus.webview.holder.WebViewHolder
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay

/**
 * 在Fragment场景使用webView
 */
@Suppress("TooManyFunctions")
abstract class BaseWebViewFragment : BaseFragment(), SoftKeyBoardHelper.OnSoftKeyBoardChangeListener {

    companion object {
        const val TAG = "BaseWebViewFragment"
        const val WEB_VIEW_ID = 100
    }

    /**
     * Picks the overlay in webShowLoading; any other value, including null, falls through to the
     * plain progress bar.
     */
    var loadType: String? = null

    lateinit var webView: WebViewHolder

    lateinit var containerView: ViewGroup

    var progressBar: ProgressBar? = null

    var url: String? = null

    private var keyboardHelper: SoftKeyBoardHelper? = null

    /**
     * Progress is expected in 0..100, and only exactly 100 hides the bar; invisible keeps its
     * layout space, so 99 leaves it showing.
     */
    fun updateLoadingProgress(newProgress: Int) {
        progressBar?.progress = newProgress
        if (newProgress == 100) {
            progressBar?.let { it.invisible() }
        }
    }

    /**
     * Each overlay branch tags the underlying view with this fragment under the R.id.container
     * key, hides the bar and returns early, so the bar check below never runs for these types.
     */
    fun webShowLoading() {
        when (loadType) {
            "normal" -> {
                ((webView.mWebView) as? View)?.setTag(R.id.container, this)
                progressBar?.let { it.invisible() }
                showLoading(
                    "",
                    null,
                    null,
                    com.tmall.campus.webview.R.color.white,
                    null,
                    null,
                    "normal",
                )
                return
            }
            "backToSchool" -> {
                ((webView.mWebView) as? View)?.setTag(R.id.container, this)
                progressBar?.let { it.invisible() }
                showLoading(
                    "",
                    null,
                    null,
                    com.tmall.campus.webview.R.color.white,
                    -1,
                    -1,
                    "backToSchool",
                )
                // Only this branch passes -1 for the two middle arguments and installs a hide
                // action on the load view that calls hideLoading.
                stateView.loadView.hideSelfAction = {
                    hideLoading()
                }
                return
            }
            "flower" -> {
                ((webView.mWebView) as? View)?.setTag(R.id.container, this)
                progressBar?.let { it.invisible() }
                showLoading(
                    "",
                    null,
                    null,
                    com.tmall.campus.webview.R.color.white,
                    null,
                    null,
                    "flower",
                )
                return
            }
        }
        // The bar comes back only while the page is unfinished, so a late call after progress
        // reached 100 leaves it hidden.
        if (progressBar?.progress != 100) {
            progressBar?.let { it.visible() }
        }
    }

    fun webHideLoading() {
        hideLoading()
        progressBar?.let { it.invisible() }
    }

    private fun registerKeyboardListener() {
        // With no attached activity no keyboard listener is set, so no keyboard notifications are
        // ever posted.
        val activity = activity ?: return
        keyboardHelper = SoftKeyBoardHelper(activity)
        keyboardHelper?.setListener(this)
    }

    override fun getPageName(): String? = null

    override fun getPageExtensions(): String? = url

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        url = arguments?.getString("url")
    }

    override fun getFragmentLayoutId(): Int {
        return R.layout.fragment_base_webview
    }

    override fun initView(contentView: View) {
        registerKeyboardListener()
        webView = WebViewFactory.genWebView(contentView.context)
        containerView = contentView.findViewById(R.id.container)
        progressBar = contentView.findViewById(R.id.progress_bar)
        launch(Dispatchers.Main) {
            // 等待WindVane初始化完成后再挂载webView并加载url
            ensureWVInited()
            // The view is attached before startLoadUrl, so an override of onWebViewReady must
            // still put the web view on screen before loading begins.
            onWebViewReady()
            startLoadUrl()
        }
    }

    /**
     * Polls every 10 ms with no timeout; delay suspends instead of blocking the main thread and
     * ends if the coroutine is cancelled.
     */
    suspend fun ensureWVInited() {
        while (!WebContainer.isInited) {
            delay(10)
        }
    }

    override fun onResume() {
        super.onResume()
        webView.onResume()
    }

    override fun onPause() {
        super.onPause()
        webView.onPause()
    }

    override fun onDestroy() {
        super.onDestroy()
        // The view is hidden, emptied and removed from its parent before destroy, so it is out of
        // the hierarchy when it is torn down.
        webView.gone()
        webView.removeAllViews()
        (webView.parent as? ViewGroup)?.removeView(webView)
        webView.destroy()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        webView.onActivityResult(requestCode, resultCode, data)
    }

    open fun onWebViewReady() {
        webView.layoutParams = RelativeLayout.LayoutParams(
            RelativeLayout.LayoutParams.MATCH_PARENT,
            RelativeLayout.LayoutParams.MATCH_PARENT,
        )
        // Index 0 places the web view beneath the container's other children so they draw above
        // it.
        containerView.addView(webView, 0)
    }

    fun startLoadUrl() {
        // A missing "url" argument leaves url null and nothing is loaded.
        url?.let { loadUrl(it) }
    }

    open fun loadUrl(url: String) {
        webView.loadUrl(url)
        Logger.d(TAG, "start load url:$url")
    }

    open fun reload() {
        webView.reload()
    }

    open fun refresh() {
        webView.refresh()
    }

    //网页的返回键逻辑
    open fun goBack(): Boolean {
        // True means page history used the back press; false lets the caller handle it.
        if (webView.canGoBack()) {
            webView.back()
            return true
        }
        return false
    }

    //提供重载设置自定义进度界面
    open fun onProgressViewCreate(container: ViewGroup?): View? {
        // Null by default; a subclass can return its own progress view.
        return null
    }

    override fun keyBoardShow(height: Int) {
        // The payload is a JSON object of the form {"height": n} with the height from the helper.
        val keyboardParams = JSONObject()
        keyboardParams["height"] = height
        WVStandardEventCenter.postNotificationToJS(
            "KeyboardWillShowNotification",
            keyboardParams.toJSONString(),
        )
    }

    override fun keyBoardHide(height: Int) {
        val keyboardParams = JSONObject()
        keyboardParams["height"] = height
        WVStandardEventCenter.postNotificationToJS(
            "KeyboardWillHideNotification",
            keyboardParams.toJSONString(),
        )
    }
}
