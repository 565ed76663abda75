/*
 * Pay-success screen opened by the /cashier/success route. initView makes the status bar
 * translucent with its dark theme turned off, and tapping the complete view only finishes the
 * activity.
 */
package com.tmall.campus.cashier

import android.widget.TextView
import com.didi.drouter.annotation.Router
import com.tmall.campus.ui.base.BaseActivity
import com.tmall.campus.utils.StatusBarUtil

@Router(path = "/cashier/success")
class PaySuccessActivity: BaseActivity() {

    /**
     * Looked up on first use, after the layout has been set.
     */
    val completeTv: TextView by lazy { findViewById<TextView>(R.id.complete_tv) }

    override fun getLayoutId(): Int = R.layout.activity_pay_success

    override fun getTrackPageName(): String = "Page_PaySuccess"

    override fun initView() {
        StatusBarUtil.setTranslucentStatus(this)
        StatusBarUtil.setStatusBarDarkTheme(this, false)

        completeTv.setOnClickListener {
            finish()
        }
    }
}
