/*
 * Shows a paid-member entrance inflated from a layout: a slogan area, an open button and an
 * operation text. setData stores the StoreInfo and refreshes the text. Both click areas read that
 * stored value at tap time, log a click on Page_Home with arguments built from the jump URL, then
 * navigate to it. Taps do nothing until setData has supplied a non-null jumpUrl.
 */
package com.tmall.campus.home.store.ui

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout

import com.tmall.campus.home.R
import com.tmall.campus.home.store.bean.StoreOperateResourceCode
import com.tmall.campus.ui.enums.BlockEnum

import campus.shared.core.module.common.ext.jumpTo
import campus.shared.core.track.Tracker
import campus.shared.core.ui.singleClick
import campus.shared.core.ui.util.TrackHelper

class OpenGuideModule @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
): ConstraintLayout(context, attrs, defStyleAttr) {

    lateinit var clSlogan: ConstraintLayout
    lateinit var clOpenBtn: ConstraintLayout
    lateinit var tvOperation: TextView

    /**
     * Null until setData runs. The click handlers read it only when tapped, so a later setData
     * changes where both areas lead.
     */
    private var storeInfo: StoreOperateResourceCode.StoreInfo? = null

    init {
        initView(context)
    }

    fun setData(data: StoreOperateResourceCode.StoreInfo) {
        this.storeInfo = data
        refreshDesc()
    }

    private fun initView(context: Context) {
        val view = LayoutInflater.from(context).inflate(
            R.layout.module_open_member_guide, this, true)

        clSlogan = view.findViewById(R.id.cl_slogan)
        clOpenBtn = view.findViewById(R.id.cl_open_button)

        tvOperation = view.findViewById(R.id.tv_operation)

        // The slogan and the button run identical tracking and navigation. A null info or jumpUrl
        // makes the tap a no-op that logs no event.
        clSlogan.singleClick {
            storeInfo?.jumpUrl?.let {
                jumpUrl ->
                Tracker.trackClick(
                    "Page_Home",
                    BlockEnum.NEW_STORE_MODULE_PAID_MEMBER_ENTRANCE.block,
                    TrackHelper.argsFromUrl(null, jumpUrl)
                )

                view.jumpTo(jumpUrl)
            }
        }

        clOpenBtn.singleClick {
            storeInfo?.jumpUrl?.let {
                jumpUrl ->
                Tracker.trackClick(
                    "Page_Home",
                    BlockEnum.NEW_STORE_MODULE_PAID_MEMBER_ENTRANCE.block,
                    TrackHelper.argsFromUrl(null, jumpUrl)
                )

                view.jumpTo(jumpUrl)
            }
        }
    }

    private fun refreshDesc() {
        // A null description leaves the text view unchanged, so it keeps the layout's default or
        // the previous item's value.
        storeInfo?.paidMemberDesc?.let {
            tvOperation.text = it
        }
    }
}
