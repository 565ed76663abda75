/*
 * Hosts a Weex page opened through the "/weex/open" route: the url extra is kept, a
 * WeexContainerFragment is added to load it, and query parameters on that url adjust the title bar
 * and status bar. The activity registers itself as the fragment's downgrade and instance listener,
 * so each lifecycle callback is forwarded to WeexTracker tagged with the same url. The latest
 * successfully initialised instance is exposed through a shared weak reference that onDestroyed
 * clears again.
 */
package com.tmall.campus.weex2

import android.net.Uri
import androidx.core.net.toUri

import com.didi.drouter.annotation.Router
import com.taobao.android.weex.WeexErrorType
import com.taobao.android.weex.WeexInstance
import com.taobao.android.weex.WeexInstanceListener
import com.taobao.android.weex_ability.page.WeexContainerFragment
import com.tmall.campus.logger.Logger
import com.tmall.campus.ui.gone
import com.tmall.campus.ui.visible
import com.tmall.campus.ui.base.BaseActivity
import com.tmall.campus.ui.widget.CampusTitleBar
import com.tmall.campus.utils.StatusBarUtil

import java.lang.ref.WeakReference

@Router(path = "/weex/open")
class WeexActivity : BaseActivity(), WeexInstanceListener, WeexContainerFragment.OnDowngradeListener {

    companion object {
        const val TAG = "WeexActivity"
        /**
         * Shared by all WeexActivity instances, so it points to whichever page initialised last;
         * the weak reference lets the Weex instance be collected once nothing else holds it.
         */
        var weexInstanceRef: WeakReference<WeexInstance>? = null
    }

    private lateinit var fragment: WeexContainerFragment
    /**
     * Stays null when the url extra is missing or blank; processParam then returns at once.
     */
    private var weexUrl: String? = null

    private val titleBar by lazy { findViewById<CampusTitleBar>(R.id.title_bar) }

    override fun initData() {
        val url = intent.getStringExtra("url")
        Logger.i(TAG, "url: $url")
        if (url.isNullOrBlank()) {
            finish()
        } else {
            weexUrl = url
        }
    }

    override fun initView() {
        super.initView()
        addFragment()
        processParam(weexUrl?.toUri())
    }

    private fun processParam(param: Uri?) {
        if (param == null) {
            return
        }
        // toBooleanStrictOrNull accepts only exactly "true" or "false", so values such as "1" or
        // "TRUE" leave the bars unchanged.
        if (param.getQueryParameter("hideNavigator")?.toBooleanStrictOrNull() == true) {
            StatusBarUtil.setTranslucentStatus(this)
            titleBar.gone()
        }
        if (param.getQueryParameter("closeable")?.toBooleanStrictOrNull() == true) {
            titleBar.enableCloseBtn()
        }
        // With statusBarMode=dark the status bar gets the dark theme; any other non-empty value,
        // e.g. light, turns it off, and an empty value changes nothing.
        param.getQueryParameter("statusBarMode")?.let { mode ->
            if (mode.isNotEmpty()) {
                val isDark = mode == "dark"
                StatusBarUtil.setStatusBarDarkTheme(this, isDark)
            }
        }
        // Runs after hideNavigator, so ?hideNavigator=true&hideTitleBar=false leaves a translucent
        // status bar with the title bar shown again; a missing or non-boolean value keeps the
        // current state.
        when (param.getQueryParameter("hideTitleBar")?.toBooleanStrictOrNull()) {
            true -> titleBar.gone()
            false -> titleBar.visible()
            else -> {
            }
        }
    }

    fun addFragment() {
        val bundle = hashMapOf<String, String>() // WeexContainerFragment入参
        fragment =
            WeexContainerFragment.newInstance(weexUrl, weexUrl, null, null, bundle).apply {
                setOnDowngradeListener(this@WeexActivity)
                setWeexInstanceListener(this@WeexActivity)
            }
        // commitAllowingStateLoss lets the transaction go through even after the activity state
        // was saved, at the cost of losing it on restore.
        supportFragmentManager.beginTransaction()
            .add(R.id.container, fragment)
            .commitAllowingStateLoss()
    }

    override fun getLayoutId(): Int = R.layout.activity_weex

    override fun getTrackPageName(): String = "page_weex"

    override fun onDowngrade() {
        WeexTracker.logDowngrade(weexUrl)
    }

    override fun onInitSuccess(instance: WeexInstance?, isPreLoad: Boolean) {
        WeexTracker.logInitSuccess(weexUrl)
        // A null instance leaves the previous reference in place.
        instance?.let { weexInstanceRef = WeakReference(it) }
    }

    override fun onInitFailed(
        instance: WeexInstance?,
        isPreLoad: Boolean,
        errType: WeexErrorType?,
        errMessage: String?
    ) {
        WeexTracker.logInitFailed(weexUrl, errType, errMessage)
    }

    override fun onRenderSuccess(instance: WeexInstance?, isPreLoad: Boolean) {
        WeexTracker.logRenderSuccess(weexUrl)
    }

    override fun onRenderFailed(
        instance: WeexInstance?,
        isPreLoad: Boolean,
        errType: WeexErrorType?,
        errMessage: String?
    ) {
        WeexTracker.logRenderFailed(weexUrl, errType, errMessage)
    }

    override fun onExecuteSuccess(instance: WeexInstance?) {
        WeexTracker.logExecuteSuccess(weexUrl)
    }

    override fun onExecuteFailed(
        instance: WeexInstance?,
        errType: WeexErrorType?,
        errMessage: String?
    ) {
        WeexTracker.logExecuteFailed(weexUrl, errType, errMessage)
    }

    override fun onScriptException(
        instance: WeexInstance?,
        errType: WeexErrorType?,
        errMessage: String?
    ) {
        WeexTracker.logScriptException(weexUrl, errType, errMessage)
    }

    override fun onEngineException(
        instance: WeexInstance?,
        errType: WeexErrorType?,
        errMessage: String?
    ) {
        WeexTracker.logEngineException(weexUrl, errType, errMessage)
    }

    override fun onDestroyed(instance: WeexInstance?) {
        WeexTracker.logDestroyed(weexUrl)
        // Clears the shared reference only when it still points to this page's instance.
        if (weexInstanceRef?.get() === instance) {
            weexInstanceRef?.clear()
            weexInstanceRef = null
        }
    }
}
