/*
 * Shows a paid-member entrance whose text comes from the store info and whose tap, once a jump URL
 * is known, records a click and then passes the URL to LayoutDimens.dynamicHandleAction. The one-
 * and two-argument constructors chain into the three-argument one, so inflation and the click
 * listener are set up once per instance. setData stores the info that both the text refresh and
 * the tap handler read.
 */
package com.tmall.campus.home.store.ui.paidmember

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import com.tmall.campus.home.R
import com.tmall.campus.home.store.bean.StoreOperateResourceCode
import com.tmall.campus.ui.enums.BlockEnum
import framework.base.lib.ui.clickWithSingle
import framework.base.lib.ui.util.TrackParams
import framework.base.lib.component.view.ext.LayoutDimens
import framework.base.lib.track.ExposureTracker

class OpenGuideModule : ConstraintLayout {

    private lateinit var tvOperation: TextView

    private var storeInfo: StoreOperateResourceCode.StoreInfo? = null

    constructor(context: Context) : this(context, null)

    constructor(context: Context, attrs: AttributeSet?) : this(context, attrs, 0)

    constructor(context: Context, attrs: AttributeSet?, defStyle: Int) : super(
        context,
        attrs,
        defStyle
    ) {
        initView(context)
    }

    fun setData(data: StoreOperateResourceCode.StoreInfo) {
        storeInfo = data
        refreshDesc()
    }

    private fun initView(context: Context) {
        val rootView =
            LayoutInflater.from(context).inflate(R.layout.module_open_member_guide, this, true)
        tvOperation = rootView.findViewById(R.id.tv_operation)
        // Inflating with attachToRoot true returns this view itself, so the whole module is the
        // tap target; storeInfo is read at tap time, so taps before setData or with a null jumpUrl
        // do nothing.
        rootView.clickWithSingle {
            storeInfo?.jumpUrl?.let { url ->
                ExposureTracker.trackClick(
                    "Page_Home",
                    BlockEnum.NEW_STORE_MODULE_PAID_MEMBER_ENTRANCE.block,
                    TrackParams.create(null, url)
                )
                LayoutDimens.dynamicHandleAction(rootView, url)
            }
        }
    }

    private fun refreshDesc() {
        // A null description leaves the previous text in place.
        storeInfo?.paidMemberDesc?.run {
            tvOperation.text = this
        }
    }

}
