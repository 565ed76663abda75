/*
 * Hosts a WDBrowser WebView page opened through the "/wd/browser" route, and loads the URL passed
 * in the "url" intent extra. initViews builds the title bar and the browser. loadData then loads
 * the URL, so it relies on the lateinit browser already being set. The share button sends the
 * browser's current URL to EcommerceViewModel inside a coroutine, with a loading dialog open, and
 * shows the share panel with the result. Back key presses step back through web history before the
 * activity finishes, and activity results are passed on to the file chooser.
 */
package com.tmall.campus.ecommerce

import android.content.Intent
import android.view.KeyEvent
import android.view.View
import android.widget.FrameLayout

import androidx.lifecycle.ViewModelProvider

import com.didi.drouter.annotation.Router
import com.luck.picture.lib.utils.ToastUtils
import com.tmall.campus.ui.base.BaseActivity
import com.tmall.campus.ui.widget.CampusTitleBar
import com.tmall.campus.ui.widget.dialog.BaseLoadingDialogFragment
import com.qualator.open.lib.WDBrowser
import com.qualator.open.lib.library.webview.external.BaseFileChooser

import app.campus.base.biz.share.SharePanelHelper
import app.campus.base.browser.BrowserFileChooser
import app.campus.base.browser.BrowserInterceptor
import app.campus.base.browser.BrowserJsBridge
import app.campus.base.browser.BrowserLoadListener
import app.campus.base.browser.BrowserUrlHandler
import app.campus.base.browser.router.BrowserRouterInterceptor
import app.campus.base.common.resource.ResourceHelper
import app.campus.base.util.AppContextHolder
import app.campus.base.util.coroutine.CoroutineLauncher

import f.u.a.a.a_2

import h.a.da

@Router(interceptor = BrowserRouterInterceptor::class, path = "/wd/browser")
class WDBrowserActivity : BaseActivity() {
    /**
     * Lazy, so the ViewModel is first fetched on the first share click, scoped to this activity.
     */
    private val viewModel by lazy { ViewModelProvider(this).get(EcommerceViewModel::class.java) }
    private lateinit var browser: WDBrowser
    private lateinit var titleBar: CampusTitleBar
    /**
     * Kept as a field so onActivityResult can forward results to the same chooser instance that
     * was given to the browser.
     */
    private var fileChooser: BaseFileChooser? = null

    /**
     * Holds the most recently shown dialog so that openSharePanel's finally block can dismiss it.
     */
    private var loadingDialog: BaseLoadingDialogFragment? = null

    override fun initViews() {
        super.initViews()
        initTitleBar()
        initBrowser()
    }

    private fun showLoadingDialog() {
        // Each call creates a new dialog and overwrites the reference, so only the latest one can
        // be dismissed.
        loadingDialog = BaseLoadingDialogFragment.newInstance(getString(R.string.wd_share_cipher_loading))
        loadingDialog?.show(supportFragmentManager, this::class.java.simpleName)
    }

    private fun dismissLoadingDialog() {
        loadingDialog?.dismiss()
    }

    override fun loadData() {
        super.loadData()
        loadUrlFromIntent()
    }

    override fun getPageName(): String = "page_ecommerce"

    override fun getLayoutId() = R.layout.activity_wd_browser

    private fun initBrowser() {
        val container = findViewById<FrameLayout>(R.id.wd_mall_browser_container)
        fileChooser = BrowserFileChooser(this)
        // The chooser passed here is the same instance that onActivityResult later receives
        // results for.
        browser = a_2.c().a(this, container, fileChooser)
        addJsBridge()
        addUrlHandler()
        addInterceptor()
        initLoadListener()
    }

    private fun addInterceptor() {
        browser.a(BrowserInterceptor())
    }

    private fun initLoadListener() {
        browser.setLoadListener(BrowserLoadListener(this))
    }

    private fun addJsBridge() {
        browser.a(BrowserJsBridge(this))
    }

    private fun addUrlHandler() {
        browser.a(BrowserUrlHandler())
    }

    private fun initTitleBar() {
        titleBar = findViewById(R.id.title_bar)
        titleBar.enableRightButton()
        titleBar.setRightIcon(R.drawable.ic_share_black)
        titleBar.setOnRightClickListener { onRightClick(it) }
    }

    private fun loadUrlFromIntent() {
        val url = intent.getStringExtra(BUNDLE_EXTRA_URL)
        // A missing or empty extra only shows a toast, and the browser stays without a page.
        if (url.isNullOrEmpty()) {
            ToastUtils.showToast(this, getString(R.string.web_invalid_url))
            return
        }
        browser.loadUrl(url)
    }

    /**
     * 分享按钮事件
     */
    private fun onRightClick(view: View) {
        // Uses the page the user is currently on, not the URL from the intent, so navigation
        // inside the WebView changes what gets shared.
        val url = browser.url
        openSharePanel(url)
    }

    private fun openSharePanel(url: String) = CoroutineLauncher.launch(this, da.c()) {
        try {
            // The dialog is shown before createCipher suspends, and createCipher does its network
            // work on the IO dispatcher.
            showLoadingDialog()
            val shareInfo = viewModel.createCipher(url) ?: run {
                ToastUtils.showToast(
                    AppContextHolder.getContext(),
                    ResourceHelper.getString(R.string.common_server_error_toast)
                )
                // Leaving the coroutine early still runs the finally block, so the dialog is
                // dismissed after a failed cipher request too.
                return@launch
            }
            SharePanelHelper.show(this@WDBrowserActivity, shareInfo)
        } finally {
            // Runs on success, on a null cipher and on exceptions or cancellation, so the loading
            // dialog never stays open.
            dismissLoadingDialog()
        }
    }

    /**
     * 返回键只在抬起时处理，交由 onBackPressed 优先在网页内回退
     */
    override fun dispatchKeyEvent(event: KeyEvent): Boolean {
        // Both the down and up events of the back key are consumed, but only the up event acts.
        // One press therefore triggers exactly one back step.
        if (event.keyCode == KeyEvent.KEYCODE_BACK) {
            if (event.action == KeyEvent.ACTION_UP) {
                onBackPressed()
            }
            return true
        }
        return super.dispatchKeyEvent(event)
    }

    override fun onBackPressed() {
        // Steps back through web history first. The activity closes only when the WebView has no
        // previous page.
        if (browser.canGoBack()) {
            browser.goBack()
        } else {
            finish()
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Every activity result is handed to the chooser from initBrowser. The safe call skips
        // this only if initBrowser has not run.
        fileChooser?.a(requestCode, resultCode, data)
    }

    override fun onDestroy() {
        super.onDestroy()
        // Destroys the browser after the base class's teardown.
        browser.destroy()
    }

    companion object {
        /**
         * The intent extra key that loadUrlFromIntent reads the page URL from.
         */
        private const val BUNDLE_EXTRA_URL = "url"
    }
}
