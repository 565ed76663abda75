/*
 * Opens the conversation list screen for the route "/chat/list" and hosts a NormalSessionFragment
 * in R.id.container. The "from" extra read in initData is passed on as a fragment argument. If
 * initView runs before initData, that argument is null.
 */
package com.tmall.campus.messager.session

import android.os.Bundle

import com.didi.drouter.annotation.Router
import com.tmall.campus.messager.R
import com.tmall.campus.ui.base.BaseActivity

@Router(path = "/chat/list")
class SessionActivity : BaseActivity() {
    private var from: String? = null
    override fun getLayoutId(): Int {
        return R.layout.activity_session
    }

    override fun initData() {
        super.initData()
        from = intent.getStringExtra("from")
    }

    override fun initView() {
        super.initView()
        supportFragmentManager.beginTransaction()
            .replace(
                R.id.container,
                NormalSessionFragment().apply {
                    arguments = Bundle().apply {
                        putString("from", from)
                    }
                }
            )
            .commitAllowingStateLoss()
    }

    override fun getTrackPageName(): String {
        return "Page_zdzmessage_home"
    }
}
