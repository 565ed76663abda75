/*
 * Hosts one MembersFragment on a route that goes through a local login interceptor, passing it a
 * back-arrow flag and the channel extra from the launching intent. initView reads the channel
 * field, so the fragment gets the extra only if initData has already run.
 */
package com.tmall.campus.members

import android.content.Intent
import android.os.Bundle
import com.didi.drouter.annotation.Router
import com.tmall.campus.ui.base.BaseActivity
import com.tmall.campus.user.intercepter.LocalLoginInterceptor
import com.tmall.campus.utils.StatusBarUtil

@Router(path = "/member/pay", interceptor = [LocalLoginInterceptor::class])
class MemberActivity : BaseActivity() {

    companion object {
        const val KEY_SHOW_BACK_ARROW = "show_back_arrow"
        const val KEY_CHANNEL = "channel"
    }
    private var channel: String? = null

    override fun getTrackPageName(): String? = null

    override fun initData() {
        handleChannel()
    }

    override fun getLayoutId(): Int = R.layout.activity_member_code

    override fun initView() {
        StatusBarUtil.setTranslucentStatus(this)
        StatusBarUtil.setStatusBarDarkTheme(this, true)
        // With saved state present, the fragment manager restores the existing fragment, so
        // replacing again would throw away that restored instance.
        if (savedState == null) {
            supportFragmentManager.beginTransaction().run {
                replace(R.id.member_fragment, MembersFragment().apply {
                    arguments = Bundle().apply {
                        putBoolean(KEY_SHOW_BACK_ARROW, true)
                        // The channel key is written only when a channel exists, so the fragment
                        // sees it as absent rather than null.
                        this@MemberActivity.channel?.let { putString(KEY_CHANNEL, it) }
                    }
                })
                commit()
            }
        }
    }

    /**
     * Calling super replaces the activity's intent, so handleChannel reads the new channel, while
     * the running fragment keeps its original arguments.
     */
    override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)
        handleChannel()
    }

    fun handleChannel() {
        channel = intent?.getStringExtra(KEY_CHANNEL)
    }

    override fun isStartExpoTrack() = true

    override fun isUTPageTrackEnabled(): Boolean = false
}
