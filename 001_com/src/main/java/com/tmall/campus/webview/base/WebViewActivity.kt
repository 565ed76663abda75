/*
 * Hosts a browser fragment for the URL passed in the launching intent and sets up the screen
 * around it from that URL's query parameters. initView relies on url having already been read by
 * initData. It picks RootBrowserFragment when useNativeStack is true and BrowserFragment
 * otherwise, applies processParam, then puts the fragment in the container. Back presses and
 * activity results go to the fragment, which handles them first. Title, status bar and insets can
 * be changed later through the public setters, and a cart icon appears when remote config enables
 * it and the URL matches a configured pattern.
 */
package com.tmall.campus.webview.base

import android.content.Intent
import android.graphics.Color
import android.net.Uri
import android.os.Bundle
import android.view.View
import android.view.WindowInsets
import androidx.core.net.toUri
import com.tmall.campus.configcenter.ConfigUtils
import com.tmall.campus.route.navigateToWebView
import com.tmall.campus.ui.base.BaseScreenshotActivity
import com.tmall.campus.ui.gone
import com.tmall.campus.ui.visible
import com.tmall.campus.ui.widget.CampusTitleBar
import com.tmall.campus.utils.StatusBarUtil
import com.tmall.campus.utils.ToastUtils
import com.tmall.campus.webview.R

open class WebViewActivity : BaseScreenshotActivity(), IHistoryCleaner {
    private val titleBar by lazy { findViewById<CampusTitleBar>(R.id.title_bar) }
    private val root by lazy { findViewById<View>(R.id.root) }
    lateinit var webViewFragment: BrowserFragment
    var url: String? = null

    /**
     * The three cart settings are read once, when the activity is constructed; with their defaults
     * the cart stays off, because setupShoppingCart returns early when the flag is false or the
     * cart URL is empty.
     */
    val showShoppingCart = ConfigUtils.readBoolConfig("show_shopping_cart", false)
    val shoppingCartRegex = ConfigUtils.readStringConfig("shopping_cart_regex", "")
    val shoppingCartUrl = ConfigUtils.readStringConfig("shopping_cart_url", "")
    private var embedWebViewUrl = false
    fun isEmbedWebViewUrl() = embedWebViewUrl
    fun setEmbedWebViewUrl(value: Boolean) { embedWebViewUrl = value }

    override fun getLayoutId() = R.layout.activity_webview

    override fun startWork() {}
    override fun shouldSkipTaskRegistration(): Boolean {
        return true
    }

    override fun initData() {
        url = intent.getStringExtra("url")
    }

    override fun initView() {
        // A missing or empty url extra finishes the activity before any fragment is created, so
        // webViewFragment is left unassigned on this path.
        if (url.isNullOrEmpty()) {
            ToastUtils.showToast(getString(R.string.web_invalid_url))
            finish()
            return
        }

        Bundle().apply {
            putString("url", url)
        }.also {
            val uri = url!!.toUri()
            // Only the exact lowercase string "true" selects RootBrowserFragment;
            // toBooleanStrictOrNull gives null for values such as "1" or "TRUE", and those fall
            // back to BrowserFragment.
            webViewFragment = if (uri.getQueryParameter("useNativeStack")?.toBooleanStrictOrNull() == true) {
                RootBrowserFragment()
            } else {
                BrowserFragment()
            }
            processParam(uri)
            webViewFragment.arguments = it
            supportFragmentManager.beginTransaction()
                .replace(R.id.container, webViewFragment)
                .commitAllowingStateLoss()
        }
    }

    fun processParam(uri: Uri) {
        // When hideNavigator is true, content is drawn under a translucent status bar with no top
        // padding and the title bar is hidden; any other value restores the white status bar with
        // dark icons and full insets.
        if (uri.getQueryParameter("hideNavigator")?.toBooleanStrictOrNull() == true) {
            applyWindowInsets(false)
            StatusBarUtil.setTranslucentStatus(this)
            titleBar.gone()
        } else {
            applyWindowInsets(true)
            StatusBarUtil.setStatusBarColor(this, Color.WHITE)
            StatusBarUtil.setStatusBarDarkTheme(this, true)
            titleBar.visible()
        }

        if (uri.getQueryParameter("closeable")?.toBooleanStrictOrNull() == true) {
            titleBar.enableCloseBtn()
        }

        // This overrides the icon theme chosen above: "dark" gives dark icons, and any other
        // non-empty value gives light ones.
        uri.getQueryParameter("statusBarMode")?.apply {
            if (isNotEmpty()) StatusBarUtil.setStatusBarDarkTheme(this@WebViewActivity, this == "dark")
        }

        // hideTitleBar is read after hideNavigator, so it wins; for example,
        // hideNavigator=true&hideTitleBar=false keeps the translucent status bar but shows the
        // title bar again, while absent or non-boolean values keep the earlier choice.
        when (uri.getQueryParameter("hideTitleBar")?.toBooleanStrictOrNull()) {
            true -> titleBar.gone()
            false -> titleBar.visible()
            else -> {}
        }
        setupShoppingCart(uri.toString())
    }

    fun setupShoppingCart(url: String) {
        if (!showShoppingCart || shoppingCartUrl.isEmpty() || url.isEmpty()) return

        if (shouldShowShoppingCart(url)) {
            titleBar.setRightIcon(R.drawable.ic_cart)
            titleBar.setOnRightClickListener {
                navigateToWebView(url = shoppingCartUrl)
            }
        } else {
            titleBar.disableRightIcon()
        }
    }

    fun shouldShowShoppingCart(currentUrl: String): Boolean {
        return try {
            // The whole URL must match the pattern, not just contain it, and a pattern that fails
            // to compile is treated as no match.
            currentUrl.matches(Regex(shoppingCartRegex))
        } catch (_: Exception) {
            false
        }
    }

    fun applyWindowInsets(applyInsets: Boolean) {
        // Each call replaces the previous listener on root, so the latest call decides the
        // padding; a false argument zeroes only the top inset so content extends under the status
        // bar, and requestApplyInsets makes the listener run right away.
        root.setOnApplyWindowInsetsListener { view, insets ->
            if (applyInsets)
                view.setPadding(
                    insets.systemWindowInsetLeft,
                    insets.systemWindowInsetTop,
                    insets.systemWindowInsetRight,
                    insets.systemWindowInsetBottom
                )
            else
                view.setPadding(
                    insets.systemWindowInsetLeft,
                    0,
                    insets.systemWindowInsetRight,
                    insets.systemWindowInsetBottom
                )
            insets
        }
        root.requestApplyInsets()
    }

    override fun onBackPressed() {
        // The fragment gets the first chance to handle back; the activity closes only when goBack
        // returns false.
        if (webViewFragment.goBack()) return
        super.onBackPressed()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        webViewFragment.onActivityResult(requestCode, resultCode, data)
    }

    fun setWebViewTitle(title: String) {
        titleBar.setTitle(title)
    }

    override fun clean() {
        // This only sets a flag on the fragment; the fragment decides when and how history is
        // cleared.
        webViewFragment.clearHistoryCache = true
    }

    override fun getTrackPageExtParams() = url

    override fun getTrackPageName(): String? = null

    /**
     * Gives the same result as the hideNavigator branch in processParam, so the page can change it
     * after loading.
     */
    fun setNaviBarHidden(hidden: Boolean) {
        if (hidden) {
            applyWindowInsets(false)
            StatusBarUtil.setTranslucentStatus(this)
            titleBar.gone()
        } else {
            applyWindowInsets(true)
            StatusBarUtil.setStatusBarColor(this, Color.WHITE)
            StatusBarUtil.setStatusBarDarkTheme(this, true)
            titleBar.visible()
        }
    }

    /**
     * Unknown modes are ignored here, unlike statusBarMode in processParam, where any non-empty
     * value other than "dark" selects light icons.
     */
    fun setStatusBarMode(mode: String) {
        when (mode) {
            "dark" -> StatusBarUtil.setStatusBarDarkTheme(this, true)
            "light" -> StatusBarUtil.setStatusBarDarkTheme(this, false)
        }
    }
}
