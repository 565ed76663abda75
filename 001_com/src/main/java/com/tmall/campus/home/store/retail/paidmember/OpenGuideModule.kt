/*
 * Paid-member entrance module: it shows the store's paidMemberDesc and, on click, logs the tap and
 * opens the store's jumpUrl. initView inflates the layout and attaches the listener during
 * construction. setData stores the StoreInfo that both updateView and the listener read later.
 */
package com.tmall.campus.home.store.retail.paidmember

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import com.tmall.campus.home.R
import com.tmall.campus.home.store.StoreOperateResourceCode
import com.tmall.campus.home.store.openUrl
import com.tmall.campus.logger.Logger
import com.tmall.campus.ui.enums.BlockEnum
import com.tmall.campus.ui.setOnThrottleClickListener
import com.tmall.campus.ui.util.UTDataUtil

class OpenGuideModule @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyle: Int = 0
) : ConstraintLayout(context, attrs, defStyle) {

    private lateinit var tvOperation: TextView

    private var data: StoreOperateResourceCode.StoreInfo? = null

    fun setData(data: StoreOperateResourceCode.StoreInfo) {
        this.data = data
        updateView()
    }

    init {
        initView(context)
    }

    private fun initView(context: Context) {
        val view =
            LayoutInflater.from(context).inflate(R.layout.module_open_member_guide, this, true)
        tvOperation = view.findViewById(R.id.tv_operation)
        view.setOnThrottleClickListener {
            // With no stored store or no jumpUrl, a tap does nothing, not even a log. Inside
            // apply, `this` is the URL string, so the log args are built from the URL, not from
            // the whole StoreInfo.
            data?.jumpUrl?.apply {
                Logger.viewClick("Page_Home", BlockEnum.STOREMODULE_PAID_MEMBER_ENTRANCE.block, UTDataUtil.getArgsData(null, this))
                view.openUrl(this)
            }
        }
    }

    private fun updateView() {
        // A null description leaves the text unchanged, keeping the layout's default or an earlier
        // store's text.
        data?.paidMemberDesc?.apply {
            tvOperation.text = this
        }
    }
}
