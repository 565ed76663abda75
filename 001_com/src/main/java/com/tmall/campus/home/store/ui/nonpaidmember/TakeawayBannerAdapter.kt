/*
 * Supplies a banner whose pages are each a list of takeaway items laid out side by side in one
 * horizontal row. fullRow selects the row form: at least four items per page with three gaps
 * between them, or at least three items with two gaps. Each page view is rebuilt from scratch on
 * every bind. When there is more than one page, the item count is padded by two, and adapter
 * positions are mapped back to data indexes through PositionTypeResolver.
 */
package com.tmall.campus.home.store.ui.nonpaidmember

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import com.tmall.campus.home.store.bean.StoreOperateResourceCode
import com.tmall.campus.ui.base.BaseRecyclerAdapter
import shared.common.app.view.banner.PositionTypeResolver
import shared.common.app.device.ScreenHelper
import shared.common.app.home.store.ui.LayoutDimens

class TakeawayBannerAdapter(private val fullRow: Boolean) :
    BaseRecyclerAdapter<List<StoreOperateResourceCode.TakeawayItem>>() {

    override fun getRealCount(): Int = data.size

    private val extraItemCount = 2

    /**
     * 多于一项时额外多出 extraItemCount 项
     */
    override fun getItemCount(): Int {
        return if (data.size > 1) {
            data.size + extraItemCount
        } else {
            data.size
        }
    }

    /**
     * 由适配器中的位置换算出数据中的位置
     */
    override fun getRealPosition(viewType: Int): Int {
        // The adapter position arrives in the parameter named viewType and is passed with the data
        // size to PositionTypeResolver.resolve.
        return PositionTypeResolver.resolve(true, viewType, data.size)
    }

    override fun createItemView(layoutInflater: LayoutInflater, viewGroup: ViewGroup, pos: Int): View {
        val view =
            TakeawayViewHolder(viewGroup.context, fullRow)
        // MATCH_PARENT in both directions makes each page fill the banner.
        view.layoutParams = ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
        return view
    }

    override fun bindItems(view: View, item: List<StoreOperateResourceCode.TakeawayItem>, pos: Int, viewType: Int) {
        if (fullRow) {
            // Pages shorter than the row form needs are left unbound, so the view keeps its
            // earlier children or stays empty.
            if (item.size < 4) {
                return
            }
            (view as? TakeawayViewHolder)?.setData(item)
        } else {
            if (item.size < 3) {
                return
            }
            (view as? TakeawayViewHolder)?.setData(item)
        }
    }

    private inner class TakeawayViewHolder(context: Context, private val fullRow: Boolean) : LinearLayout(context, null, 0) {
        private val items = mutableListOf<StoreOperateResourceCode.TakeawayItem>()

        init {
            orientation = HORIZONTAL
        }

        private fun layoutItems(context: Context) {
            val screenWidth = if (fullRow) ScreenHelper.screenWidth() - LayoutDimens.horizontalPadding() * 2
            else LayoutDimens.moduleWidth() - LayoutDimens.moduleMargin()

            val adjustedWidth = if (fullRow) screenWidth - LayoutDimens.itemSpacing() * 4
            else screenWidth - LayoutDimens.itemSpacing() * 3

            // 余下的宽度平分为各项之间的间距
            val itemWidth = adjustedWidth / if (fullRow) 3f else 2f

            items.forEachIndexed { index, item ->
                val itemView = TakeawayGoodsItemView(context).also {
                    it.setData(item)
                }
                if (index != 0) {
                    LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT).also {
                        it.marginStart = itemWidth.toInt()
                    }.also(itemView::setLayoutParams)
                }
                if (index == 0) {
                    // Only the first item gets the fixed start margin, and toInt truncates the
                    // fractional gap used by the others.
                    val margin = (if (fullRow) LayoutDimens.fullRowStartMargin() else LayoutDimens.startMargin()).toInt()
                    val param = LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT).also {
                        it.marginStart = margin
                    }
                    itemView.layoutParams = param
                }
                addView(itemView)
            }
        }

        fun setData(items: List<StoreOperateResourceCode.TakeawayItem>) {
            this.items.clear()
            this.items.addAll(items)
            // Clearing children first keeps a rebind from stacking a second row onto the old one.
            removeAllViews()
            layoutItems(context)
        }

    }
}
