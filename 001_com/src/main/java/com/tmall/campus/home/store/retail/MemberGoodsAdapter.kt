/*
 * Binds a list of membership price items to horizontal cards, choosing the item layout and card
 * width from how many items there are. setData replaces the list and records its size, and
 * notifyDataSetChanged makes the RecyclerView create holders again. onCreateViewHolder then picks
 * a single-item layout only when exactly one item was set. Each bind fills a holder, tags it for
 * exposure logging and resizes it. The original-price label is checked after the next layout pass
 * and hidden if its first line is ellipsized. Clicks go to the optional onStoreOperateItemClick
 * callback with the item and its position.
 */
package com.tmall.campus.home.store.retail

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.load.resource.bitmap.FitCenter
import com.tmall.campus.home.R
import com.tmall.campus.home.store.StoreOperateResourceCode
import com.tmall.campus.imageloader.load
import com.tmall.campus.logger.Logger
import com.tmall.campus.ui.enums.BlockEnum
import com.tmall.campus.ui.gone
import com.tmall.campus.ui.setOnThrottleClickListener
import com.tmall.campus.ui.util.BeanUtils
import com.tmall.campus.ui.util.Resource
import com.tmall.campus.ui.visible
import com.tmall.campus.utils.AppInfo
import com.tmall.campus.utils.DeviceUtils
import com.tmall.campus.utils.extensions.addStrikeThrough

class MemberGoodsAdapter : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    private val data = mutableListOf<StoreOperateResourceCode.MembershipPriceItem>()
    /**
     * Null before the first setData, and getItemLayoutResId then falls back to the regular layout.
     */
    private var dataSize: Int? = null

    var onStoreOperateItemClick: ((StoreOperateResourceCode.MembershipPriceItem, Int) -> Unit)? =
        null

    fun setData(data: List<StoreOperateResourceCode.MembershipPriceItem>) {
        this.data.clear()
        this.data.addAll(data)
        // viewType is ignored, so this size alone decides the layout, and it decides it for every
        // holder.
        dataSize = data.size
        notifyDataSetChanged()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return StoreMemberGoodsHolder(
            LayoutInflater.from(parent.context)
                .inflate(getItemLayoutResId(), parent, false)
        )
    }

    private fun getItemLayoutResId(): Int {
        return dataSize?.let { data ->
            when (data) {
                SINGLE -> R.layout.item_store_member_goods_single
                else -> R.layout.item_store_member_goods
            }
        } ?: R.layout.item_store_member_goods
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // Every bound holder is marked non-recyclable, so RecyclerView does not put it back in the
        // pool for reuse.
        holder.setIsRecyclable(false)
        val storeHolder = holder as? StoreMemberGoodsHolder
        data[position]?.also { data ->
            storeHolder?.bindData(data, position)
            // The tag name carries the position: the item at position 2 is tagged "tmindex2",
            // together with the item turned into a map.
            Logger.bindExposureTag(
                holder.itemView,
                BlockEnum.STOREMODULE_MEMBER.block,
                "tmindex${position}",
                BeanUtils.beanToMap(data)
            )
        }
    }

    /**
     * 根据字符串二次计算展示
     */
    fun calculateDisplay(textView: TextView) {
        // textView.layout is not set until layout has run, so the check waits for the next global
        // layout. It then removes itself, so it runs only once per call.
        textView.viewTreeObserver.addOnGlobalLayoutListener(object :
            ViewTreeObserver.OnGlobalLayoutListener {
            override fun onGlobalLayout() {
                textView.visibility =
                    if (isTextFullyVisible(textView)) View.VISIBLE else View.GONE
                textView.viewTreeObserver.removeOnGlobalLayoutListener(this)
            }
        })
    }

    /**
     * 判断文字是否可以全部展示
     */
    fun isTextFullyVisible(textView: TextView): Boolean {
        val layout = textView.layout
        // Only the first line's ellipsis count is checked. A null layout gives false, which makes
        // the caller hide the label.
        return layout?.getEllipsisCount(0) == 0
    }

    override fun getItemCount(): Int {
        return data.size
    }

    inner class StoreMemberGoodsHolder(itenView: View) : RecyclerView.ViewHolder(itenView) {

        private val ivGoods: ImageView = itenView.findViewById(R.id.iv_goods)
        private val tvGoodsTitle: TextView = itenView.findViewById(R.id.tv_goods_title)
        private val tvReceivePrice: TextView = itenView.findViewById(R.id.tv_received_price)
        private val tvOriginalPrice: TextView = itenView.findViewById(R.id.tv_goods_original_price)
        private val tvOfferTag: TextView = itenView.findViewById(R.id.tv_offer_tag)

        fun bindData(priceItem: StoreOperateResourceCode.MembershipPriceItem, position: Int) {

            // The image is loaded only for a non-empty picUrl. Otherwise the image view is left as
            // it is.
            priceItem.picUrl.takeIf { !it.isNullOrEmpty() }?.let {
                ivGoods.load(it, radius = 10, scaleType = FitCenter())
            }

            // A null title or price leaves that view's current text unchanged instead of hiding
            // it.
            priceItem.itemTitle?.let {
                tvGoodsTitle.text = it
            }

            priceItem.promotionPrice?.let {
                tvReceivePrice.text = it
            }

            priceItem.ordinaryPrice?.let {
                tvOriginalPrice.text = Resource.getString(R.string.store_membership_origin_price, it)
                calculateDisplay(tvOriginalPrice)
                tvOriginalPrice.addStrikeThrough()
            }

            // The offer tag is shown only when discountDesc is non-empty, and hidden otherwise.
            priceItem.takeIf { !it.discountDesc.isNullOrEmpty() }?.let {
                tvOfferTag.text = it.discountDesc
                visible(tvOfferTag)
            } ?: gone(tvOfferTag)

            calItemWidth()

            itemView.setOnThrottleClickListener {
                onStoreOperateItemClick?.invoke(priceItem, position)
            }
        }

        // 卡片宽度，不超过三个平分
        fun calItemWidth() {
            // avoid is a pixel size taken from a dimension resource. The smaller resource is used
            // when there are more than three items.
            val avoid =
                if (itemCount > 3)
                    AppInfo.getAppContext().resources
                        .getDimensionPixelSize(com.tmall.campus.ui.R.dimen.dp_36).toInt()
                else
                    AppInfo.getAppContext().resources
                        .getDimensionPixelSize(com.tmall.campus.ui.R.dimen.dp_48).toInt()
            // With up to three items the width is split evenly. With more, it is divided by 3.25,
            // so about three and a quarter cards fit on screen. For example, a 1080 px screen with
            // avoid of 144 px gives 468 px per card for 2 items and 288 px per card for 5.
            val itemWidth =
                ((DeviceUtils.getScreenWidth() - avoid)
                        / if (data.size <= THRESHOLD_FULL_EXPEND) data.size.toFloat() else RATIO_MORE_THAN_3).toInt()

            (itemView.layoutParams as RecyclerView.LayoutParams).also {
                it.width = itemWidth
                // The params are assigned back to the view and a layout is requested so the new
                // width takes effect.
                itemView.layoutParams = it
                itemView.requestLayout()
            }
        }
    }

    companion object {
        const val SINGLE = 1
        const val THRESHOLD_FULL_EXPEND = 3
        const val RATIO_MORE_THAN_3 = 3.25f
    }
}
