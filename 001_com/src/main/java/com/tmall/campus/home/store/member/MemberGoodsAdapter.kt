/*
 * Shows a list of membership-price goods cards, each with an image, title, member price,
 * struck-through ordinary price and an optional discount tag. setData replaces the whole list and
 * records its size. That size picks the card layout when a view is created and sets each card's
 * width when it is bound. Binding also reports an exposure event for the card and wires the click
 * callback with the item and its position. Holders are marked non-recyclable during binding.
 */
package com.tmall.campus.home.store.member

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import base.common.core.image.load
import base.common.core.track.ExposureTracker
import base.common.core.util.BaseApplication
import base.common.core.util.ScreenHelper
import base.common.core.util.text.applyStrikeThrough
import base.common.core.view.click
import base.common.core.view.gone
import base.common.core.view.helper.TrackParamUtil
import base.common.core.view.helper.formatString
import base.common.core.view.visible
import com.bumptech.glide.load.resource.bitmap.FitCenter
import com.tmall.campus.home.R
import com.tmall.campus.home.store.bean.StoreOperateResourceCode
import com.tmall.campus.ui.enums.BlockEnum

class MemberGoodsAdapter : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    private val items = mutableListOf<StoreOperateResourceCode.MembershipPriceItem>()
    /**
     * Stays null until the first setData, so views created before then get the multi-item layout.
     */
    private var dataSize: Int? = null

    /**
     * Receives the bound item and its adapter position when a card is tapped; taps do nothing
     * while it is null.
     */
    var itemClickListener: ((StoreOperateResourceCode.MembershipPriceItem, Int) -> Unit)? = null

    override fun getItemCount(): Int = items.size

    /**
     * Previous items are dropped, and the size is stored before notifying so views created by the
     * refresh pick the matching layout.
     */
    fun setData(data: List<StoreOperateResourceCode.MembershipPriceItem>) {
        items.clear()
        items.addAll(data)
        dataSize = data.size
        notifyDataSetChanged()
    }

    override fun onCreateViewHolder(
        parent: ViewGroup,
        viewType: Int
    ): RecyclerView.ViewHolder {
        return StoreMemberGoodsHolder(
            LayoutInflater.from(parent.context)
                .inflate(getLayoutResId(), parent, false)
        )
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // Stops this holder from being reused for another position after this bind.
        holder.setIsRecyclable(false)
        val memberHolder = holder as? StoreMemberGoodsHolder
        items[position]?.let {
            memberHolder?.bindData(it, position)
            // The exposure key embeds the position, so the third card reports "tmindex2".
            ExposureTracker.trackExposure(
                holder.itemView,
                BlockEnum.STOREMODULE_MEMBER.block,
                "tmindex$position",
                TrackParamUtil.buildParams(it)
            )
        }
    }

    /**
     * Only a list of exactly one item uses the single layout; a null or any other size falls
     * through to the regular one.
     */
    private fun getLayoutResId() =
        if (dataSize == 1) R.layout.item_store_member_goods_single else R.layout.item_store_member_goods

    inner class StoreMemberGoodsHolder(view: View) : RecyclerView.ViewHolder(view) {

        private val goodsImage: ImageView = view.findViewById(R.id.iv_goods)
        private val goodsTitle: TextView = view.findViewById(R.id.tv_goods_title)
        private val receivedPrice: TextView = view.findViewById(R.id.tv_received_price)
        private val originalPrice: TextView = view.findViewById(R.id.tv_goods_original_price)
        private val offerTag: TextView = view.findViewById(R.id.tv_offer_tag)

        fun bindData(data: StoreOperateResourceCode.MembershipPriceItem, position: Int) {
            // When the URL is null or empty, the image view is left as it is rather than cleared.
            if (!data.picUrl.isNullOrEmpty()) {
                goodsImage.load(
                    data.picUrl, borderWidth = 10,
                    bitmapTransformation = FitCenter()
                )
            }
            data.itemTitle?.let {
                goodsTitle.text = it
            }
            data.promotionPrice?.let {
                receivedPrice.text = it
            }
            // Only when an ordinary price exists is it formatted, struck through and checked for
            // truncation after the next layout pass.
            data.ordinaryPrice?.let {
                originalPrice.text = formatString(R.string.store_membership_origin_price, it)
                addLayoutListener(originalPrice)
                originalPrice.applyStrikeThrough()
            }
            // The tag is hidden for null or empty text and shown with that text otherwise.
            if (data.discountDesc.isNullOrEmpty()) {
                offerTag.gone()
            } else {
                offerTag.text = data.discountDesc
                offerTag.visible()
            }
            adjustItemWidth()
            itemView.click {
                itemClickListener?.invoke(data, position)
            }
        }

        // Up to three items share the row width; with more, each takes 1/3.25 of it.
        private fun adjustItemWidth() {
            // More than three items select the smaller padding dimension.
            val padding =
                BaseApplication.getApplication().resources.getDimensionPixelSize(
                    if (itemCount > 3) R.dimen.dp_36 else R.dimen.dp_48
                )
            val totalWidth = ScreenHelper.screenWidth() - padding
            val columns = if (items.size <= 3) items.size.toFloat() else 3.25f
            // With a 1080 px screen, 108 px padding and five items, each card is (1080 - 108) /
            // 3.25 = 299 px; with 144 px padding and two items, each is 468 px. Binding needs at
            // least one item, so the column count is never zero.
            val itemWidth = (totalWidth / columns).toInt()
            val layoutParams = itemView.layoutParams as RecyclerView.LayoutParams
            layoutParams.width = itemWidth
            itemView.layoutParams = layoutParams
            itemView.requestLayout()
        }
    }

    private fun addLayoutListener(textView: TextView) {
        // The listener removes itself after the first layout pass, so the price is checked once; a
        // price that is ellipsized then is hidden and is not shown again on that view.
        textView.viewTreeObserver.addOnGlobalLayoutListener(object : ViewTreeObserver.OnGlobalLayoutListener {
            override fun onGlobalLayout() {
                textView.viewTreeObserver.removeOnGlobalLayoutListener(this)
                if (!isTextFullyShown(textView)) {
                    textView.gone()
                }
            }
        })
    }

    private fun isTextFullyShown(textView: TextView): Boolean {
        // A view that has no layout yet counts as not fully shown, so its price is hidden.
        val layout = textView.layout ?: return false
        // Only the first line is checked for an ellipsis.
        return layout.getEllipsisCount(0) == 0
    }
    companion object {
        const val SINGLE_ITEM_COUNT = 1
        const val MAX_COLUMNS = 3
        const val COLUMN_WIDTH_FRACTION = 3.25f
    }
}
