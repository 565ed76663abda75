/*
 * Shows takeaway items either as a static row in llContainer or as a paged Banner, chosen by the
 * layout type and item count from ArrangeInfo. bind is the entry point: it stores info and
 * arrangeInfo, refills items from ActionTextConfig.takeawayItemList, and then routes through
 * updateLayout to layoutGrid or layoutBanner. Both layouts read the shared items list by index,
 * and only one of the two containers is left visible.
 */
package com.tmall.campus.home.store.ui.nonpaidmember

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import com.tmall.campus.home.R
import com.tmall.campus.home.store.bean.StoreOperateResourceCode
import com.tmall.campus.ui.widget.banner.Banner
import shared.common.app.view.ViewUtil
import shared.common.app.home.store.ActionTextConfig
import shared.common.app.home.store.arrange.ArrangeInfo
import shared.common.app.home.store.ui.LayoutDimens

class TakeawayModule @JvmOverloads constructor(
    context: Context, attributeSet: AttributeSet? = null, defStyle: Int = 0
) : ConstraintLayout(context, attributeSet, defStyle) {

    private lateinit var tvOperation: TextView
    private lateinit var banner: Banner<List<StoreOperateResourceCode.TakeawayItem>>
    private lateinit var llContainer: LinearLayout
    private var info: StoreOperateResourceCode.TakeawayInfo? = null
    private var arrangeInfo: ArrangeInfo? = null
    /**
     * Must be long enough for the chosen layout: itemCount entries for the grid, 8 for a type-1
     * banner, and 6 or 9 for the other banner; a shorter list makes indexing or subList throw
     * IndexOutOfBoundsException.
     */
    private val items = mutableListOf<StoreOperateResourceCode.TakeawayItem>()

    private var bannerAdapter: TakeawayBannerAdapter? = null

    init {
        init(context)
    }

    fun bind(
        info: StoreOperateResourceCode.TakeawayInfo?,
        arrangeInfo: ArrangeInfo,
        measureWidth: Int
    ) {
        this.info = info
        this.arrangeInfo = arrangeInfo
        items.clear()
        items.addAll(ActionTextConfig.takeawayItemList(info))
        updateLayout(info, arrangeInfo, measureWidth)
    }

    private fun updateLayout(
        info: StoreOperateResourceCode.TakeawayInfo?,
        arrangeInfo: ArrangeInfo, measureWidth: Int
    ) {
        LayoutDimens.adjust(tvOperation, info?.promotionDesc)
        // Layout type 1 (four per row) becomes a banner from 8 items, and other types from 6; for
        // example, type 2 with 5 items stays a three-column row.
        if (arrangeInfo.layoutType().toInt() == 1) {
            if (arrangeInfo.itemCount() >= 8) {
                ViewUtil.hide(this.llContainer)
                layoutBanner(arrangeInfo)
            } else {
                ViewUtil.hide(banner)
                layoutGrid(arrangeInfo, measureWidth)
            }
        } else {
            if (arrangeInfo.itemCount() >= 6) {
                layoutBanner(arrangeInfo)
            } else {
                ViewUtil.hide(banner)
                layoutGrid(arrangeInfo, measureWidth)
            }

        }
    }

    private fun init(context: Context) {
        val view = LayoutInflater.from(context).inflate(R.layout.module_takeaway, this, true)
        tvOperation = view.findViewById(R.id.tv_operation)
        banner = view.findViewById(R.id.banner)
        llContainer = view.findViewById(R.id.ll_container)
        // info is assigned only in bind, so it is null at construction, and this block adjusts
        // nothing unless ViewUtil.exec runs it after bind.
        ViewUtil.exec(view) {
            info?.jumpUrl?.also {
                LayoutDimens.adjust(view, it)
            }
        }
    }

    private fun layoutGrid(arrangeInfo: ArrangeInfo, screenWidth: Int) {
        llContainer.removeAllViews()
        ViewUtil.show(llContainer)
        val column = if (arrangeInfo.layoutType() == 1f) 4f else 3f
        val adjustedScreenWidth = screenWidth - LayoutDimens.itemSpacing() * column
        // Example: width 1000, spacing 200 and four columns give 1000 - 800 = 200, then 200 / 4 -
        // 1 = 49, which becomes the start margin of every item after the first.
        val itemWidth = adjustedScreenWidth / column - 1
        repeat(arrangeInfo.itemCount()) { index ->
            val itemView = TakeawayGoodsItemView(context).also {
                it.setData(items[index])
            }
            LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT).also {
                if (index == 0) it.marginStart = ((if (arrangeInfo.layoutType() == 1f) LayoutDimens.fullRowStartMargin() else LayoutDimens.startMargin()).toInt())
                if (index != 0) it.marginStart = itemWidth.toInt()
            }.also(itemView::setLayoutParams)
            llContainer.addView(itemView)
        }
    }

    private fun layoutBanner(arrangeInfo: ArrangeInfo) {
        ViewUtil.show(banner)
        ViewUtil.hide(llContainer)
        // Type 1 splits into pages 0-3 and 4-7; other types split into 0-2 and 3-5, plus 6-8 when
        // itemCount is 7 or more.
        val list = mutableListOf<List<StoreOperateResourceCode.TakeawayItem>>().also { list ->
            if (arrangeInfo.layoutType() == 1f) {
                list.add(items.subList(0, 4))
                list.add(items.subList(4, 8))
            } else {
                list.add(items.subList(0, 3))
                if (arrangeInfo.itemCount() < 7) {
                    list.add(items.subList(3, 6))
                } else {
                    list.add(items.subList(3, 6))
                    list.add(items.subList(6, 9))
                }
            }
        }
        // A new adapter is made on each call, with fullRow true for type 1 so that its four-item
        // minimum matches the four-item pages.
        this.bannerAdapter =
            TakeawayBannerAdapter(arrangeInfo.layoutType() == 1f)
        bannerAdapter?.also {
            banner.adapter = it
        }
        banner.orientation = 1
        banner.scrollDuration = 800
        banner.data = list
        banner.setUerInputEnabled(false)

    }
}
