/*
 * Shows up to ten takeaway category entries, each an image and a label that logs a click and opens
 * its link. setData trims the list, works out the gap between items from the screen width and then
 * calls updateView, which clears every container and rebuilds them. Fewer than ten items go in one
 * horizontally scrolling row, and exactly ten are split into two fixed rows of five. The two row
 * layouts and the scroll view are created once and reused across rebuilds, so each build must
 * detach them from their old parents before adding them again.
 */
package com.tmall.campus.home.store.retail

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.HorizontalScrollView
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.tmall.campus.home.R
import com.tmall.campus.home.store.StoreOperateResourceCode
import com.tmall.campus.home.store.margin12
import com.tmall.campus.home.store.margin13_5
import com.tmall.campus.home.store.margin32
import com.tmall.campus.home.store.margin40
import com.tmall.campus.home.store.margin50
import com.tmall.campus.home.store.margin8
import com.tmall.campus.home.store.openUrl
import com.tmall.campus.imageloader.load
import com.tmall.campus.logger.Logger
import com.tmall.campus.ui.setOnThrottleClickListener
import com.tmall.campus.ui.enums.BlockEnum
import com.tmall.campus.ui.util.UTDataUtil
import com.tmall.campus.utils.DeviceUtils

class TakeawayCategoryView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyle: Int = 0) :
    LinearLayout(context, attrs, defStyle) {

    private val inflater: LayoutInflater by lazy {
        LayoutInflater.from(context)
    }
    /**
     * Holds at most SINGLE_LINE_MAX_NUM items, copied from the list passed to setData.
     */
    private val data = mutableListOf<StoreOperateResourceCode.TakeawayCategory>()
    private val horizontalScrollView: HorizontalScrollView by lazy {
        HorizontalScrollView(context).apply {
            isHorizontalScrollBarEnabled = false
            overScrollMode = View.OVER_SCROLL_NEVER
        }
    }
    private val firstLinearLayout: LinearLayout by lazy {
        LinearLayout(context).apply {
            orientation = HORIZONTAL
        }
    }
    private val secondLinearLayout: LinearLayout by lazy {
        LinearLayout(context).apply {
            orientation = HORIZONTAL
        }
    }
    /**
     * Start margin for every item except the first of a row; setData sets it before any build
     * reads it.
     */
    private var interLeftMargin: Float = 0f

    init {
        orientation = VERTICAL
    }

    fun setData(data: MutableList<StoreOperateResourceCode.TakeawayCategory>) {
        this.data.clear()
        // Keeps only the first ten items; because the elements are copied, later adds or removes
        // on the caller's list don't show until setData runs again.
        this.data.addAll(if (data.size > SINGLE_LINE_MAX_NUM) data.subList(0, SINGLE_LINE_MAX_NUM) else data)
        // Six to nine items form a scrolling row, so the width left after five margin50-wide items
        // is split into five gaps; zero to five items or exactly ten split it into four gaps
        // between five items. For example, 7 items take the first branch and 10 take the second.
        interLeftMargin = if (this.data.size > TWO_LINE_MAX_AV_NUM && this.data.size != SINGLE_LINE_MAX_NUM) {
            ((DeviceUtils.screenW - margin32 - margin13_5 - TWO_LINE_MAX_AV_NUM * margin50) / TWO_LINE_MAX_AV_NUM)
        } else {
            ((DeviceUtils.screenW - margin40 - TWO_LINE_MAX_AV_NUM * margin50) / (TWO_LINE_MAX_AV_NUM - 1))
        }
        Logger.bindExposureTag(this, BlockEnum.STOREMODULE_TAKEAWAY_CATEGORY.block, "0")
        updateView()
    }

    fun updateView() {
        removeAllViews()
        firstLinearLayout.removeAllViews()
        secondLinearLayout.removeAllViews()
        // Exactly ten items is the only case that reaches the two-row layout, since setData never
        // keeps more.
        if (data.size < SINGLE_LINE_MAX_NUM) {
            buildSingleLineView()
        } else {
            buildTwoLineView()
        }
    }

    fun buildSingleLineView() {
        data.forEachIndexed { index, item ->
            val viewHolder = ViewHolder(inflater.inflate(R.layout.item_takeaway_category, firstLinearLayout, false))
            viewHolder.bindData(item)
            setLayoutParams(viewHolder.itemView, index, true)
            firstLinearLayout.addView(viewHolder.itemView)
        }
        // After an earlier single-line build the row is still inside the scroll view, and adding a
        // view that already has a parent throws; after a two-line build, removeAllViews in
        // updateView has already detached it.
        if (firstLinearLayout.parent == null) {
            horizontalScrollView.addView(firstLinearLayout)
        }
        addView(horizontalScrollView)
    }

    fun setLayoutParams(itemView: View, index: Int, isSingleLine: Boolean) {
        val params = LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT)
        if (isSingleLine) {
            if (index == 0) {
                params.marginStart = margin8.toInt()
            } else {
                params.marginStart = interLeftMargin.toInt()
            }
            // The last item also gets margin8 at its end, matching the first item's start inset.
            if (index == data.size - 1) {
                params.marginEnd = margin8.toInt()
            }
        } else {
            // Items 0 and 5 start their rows with margin8; the rest use interLeftMargin.
            if (index % TWO_LINE_MAX_AV_NUM == 0) {
                params.marginStart = margin8.toInt()
            } else {
                params.marginStart = interLeftMargin.toInt()
            }
        }
        itemView.layoutParams = params
    }

    fun buildTwoLineView() {
        data.forEachIndexed { index, item ->
            val viewHolder = ViewHolder(inflater.inflate(R.layout.item_takeaway_category, secondLinearLayout, false))
            viewHolder.bindData(item)
            setLayoutParams(viewHolder.itemView, index, false)
            // Indices 0 to 4 fill the top row and 5 to 9 fill the bottom row.
            if (index < TWO_LINE_MAX_AV_NUM) {
                firstLinearLayout.addView(viewHolder.itemView)
            } else {
                secondLinearLayout.addView(viewHolder.itemView)
            }
        }
        // The first row may still sit inside the scroll view from an earlier single-line build
        if (firstLinearLayout.parent != null) {
            horizontalScrollView.removeView(firstLinearLayout)
        }
        addView(firstLinearLayout)
        val params = LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT)
        params.topMargin = margin12.toInt()
        addView(secondLinearLayout, params)
    }

    inner class ViewHolder(val itemView: View) {
        private val ivCategory = itemView.findViewById<ImageView>(R.id.iv_category)
        private val tvCategory = itemView.findViewById<TextView>(R.id.tv_category)

        /**
         * A null picture URL or name leaves the freshly inflated view's default content; the click
         * logs the item and opens jumpUrl only when it is present.
         */
        fun bindData(data: StoreOperateResourceCode.TakeawayCategory) {
            data.picUrl?.let {
                ivCategory.load(it)
            }
            data.name?.let {
                tvCategory.text = it
            }
            itemView.setOnThrottleClickListener {
                Logger.viewClick("Page_Home", BlockEnum.STOREMODULE_TAKEAWAY_CATEGORY.block, UTDataUtil.getArgsData(null, data))
                data.jumpUrl?.let {
                    this@TakeawayCategoryView.openUrl(it)
                }
            }
        }
    }

    companion object {
        const val TAG = "TakeawayCategoryView"

        const val TWO_LINE_MAX_AV_NUM = 5

        const val SINGLE_LINE_MAX_NUM = 2 * TWO_LINE_MAX_AV_NUM
    }
}
