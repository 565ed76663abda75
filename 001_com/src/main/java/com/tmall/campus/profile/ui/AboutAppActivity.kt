/*
 * Shows the app version and opens the user agreement and privacy policy in a web view. start
 * passes the version as an intent extra, which initView appends to the version tag text. Both
 * items use throttled click listeners.
 */
package com.tmall.campus.profile.ui

import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.widget.TextView
import com.tmall.campus.permission.PrivacyLinkProvider
import com.tmall.campus.profile.R
import com.tmall.campus.route.openWebViewUrl
import com.tmall.campus.ui.base.BaseScreenshotActivity
import com.tmall.campus.ui.setOnThrottleClickListener
import com.tmall.campus.ui.widget.SettingsItemView

class AboutAppActivity : BaseScreenshotActivity() {
    companion object {
        const val ARG_VERSION = "version"

        fun start(context: Context, appVersion: String) {
            val intent = Intent(context, AboutAppActivity::class.java)
                .apply { putExtra(ARG_VERSION, appVersion) }
            context.startActivity(intent)
        }
    }

    /**
     * findViewById runs on first access, so these views must not be read before the layout from
     * getLayoutId is in place.
     */
    val tvVersion by lazy { findViewById<TextView>(R.id.tv_version) }
    val itemUserAgreement by lazy { findViewById<SettingsItemView>(R.id.item_user_agreement) }
    val itemPrivacyPolicy by lazy { findViewById<SettingsItemView>(R.id.item_privacy_policy) }

    override fun getLayoutId() = R.layout.activity_about_app

    @SuppressLint("SetTextI18n")
    override fun initView() {
        // The version shown comes only from the extra that start puts in.
        tvVersion.text = resources.getString(R.string.version_tag) + intent.getStringExtra(ARG_VERSION)
        itemUserAgreement.setOnThrottleClickListener {
            openWebViewUrl(this, PrivacyLinkProvider.userServiceLink)
        }
        itemPrivacyPolicy.setOnThrottleClickListener {
            openWebViewUrl(this, PrivacyLinkProvider.privacyLink)
        }
    }

    override fun startWork() {
    }

    override fun initData() {
    }

    /**
     * Page name reported for tracking.
     */
    override fun getTrackPageName() = "Page_About"
}
