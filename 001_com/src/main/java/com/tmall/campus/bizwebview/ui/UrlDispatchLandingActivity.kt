/*
 * Landing screen for the "/jumpLanding/updateGuide" route: it sets up the status bar and shows one
 * update button, and tapping that button calls DeviceUtils.goToAppMarket.
 */
package com.tmall.campus.bizwebview.ui

import android.widget.TextView
import com.didi.drouter.annotation.Router
import com.tmall.campus.bizwebview.R
import com.tmall.campus.ui.base.BaseActivity
import com.tmall.campus.ui.setOnThrottleClickListener
import com.tmall.campus.utils.DeviceUtils
import com.tmall.campus.utils.StatusBarUtil

@Router(
    path = "/jumpLanding/updateGuide"
)
class UrlDispatchLandingActivity : BaseActivity() {
    override fun getLayoutId(): Int = R.layout.activity_url_dispatch_landing
    /**
     * Assigned in initView; reading it before then throws.
     */
    lateinit var tvUpdate: TextView

    /**
     * Null means this page reports no tracking page name.
     */
    override fun getTrackPageName(): String? = null

    override fun initView() {
        super.initView()
        // Makes the status bar translucent and applies its dark theme so it fits over the layout.
        StatusBarUtil.setTranslucentStatus(this)
        StatusBarUtil.setStatusBarDarkTheme(this, true)
        tvUpdate = findViewById(R.id.tv_update)
        // The throttled listener ignores rapid repeat taps, so the market is not opened several
        // times.
        tvUpdate.setOnThrottleClickListener {
            DeviceUtils.goToAppMarket(this)
        }
    }
}
