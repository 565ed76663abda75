/*
 * Shows a store's linked goods in a RecyclerView. setData replaces the item list and a single
 * shared jump URL, then forces a full rebind. Each ViewHolder fills in, from one item, either an
 * image or a name placeholder, plus the title, the promotion text and the prices, and every row
 * opens the same URL when tapped. bindData hands prices to showPrice, which picks the price views
 * to show and formats them through setGoodsPrice.
 */
package com.tmall.campus.home.store.associated

import android.text.Spannable
import android.text.SpannableString
import android.text.style.AbsoluteSizeSpan
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.tmall.campus.home.R
import com.tmall.campus.home.store.openUrl
import com.tmall.campus.imageloader.load
import com.tmall.campus.ui.gone
import com.tmall.campus.ui.setOnThrottleClickListener
import com.tmall.campus.ui.util.Resource
import com.tmall.campus.ui.visible
import com.tmall.campus.utils.extensions.addStrikeThrough

class AssociateGoodsAdapter : RecyclerView.Adapter<AssociateGoodsAdapter.ViewHolder>() {

    /**
     * The adapter owns this list; setData clears and refills it, so later changes to the caller's
     * list do not reach the adapter.
     */
    private val data = mutableListOf<AssociatedStoreList.AssociatedStoreItem>()
    /**
     * One URL shared by all rows, read only when a row is tapped; while it is null, taps do
     * nothing.
     */
    private var storeJumpUrl: String? = null

    fun setData(data: List<AssociatedStoreList.AssociatedStoreItem>, storeJumpUrl: String?) {
        this.data.clear()
        this.data.addAll(data)
        this.storeJumpUrl = storeJumpUrl
        // A full rebind is used because the whole list may have changed; no per-item diff is
        // computed.
        notifyDataSetChanged()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        return ViewHolder(
            LayoutInflater.from(parent.context).inflate(
                R.layout.item_associate_goods,
                parent,
                false
            )
        )
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        holder.bindData(data[position])
    }

    override fun getItemCount(): Int {
        return data.size
    }

    inner class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        private val ivGoods: ImageView = itemView.findViewById(R.id.iv_goods)
        private val tvGoodsTitle: TextView = itemView.findViewById(R.id.tv_goods_name)
        private val tvPromotion: TextView = itemView.findViewById(R.id.tv_promotion)
        private val tvPrice: TextView = itemView.findViewById(R.id.tv_price)
        private val tvOriginalPrice: TextView = itemView.findViewById(R.id.tv_original_price)
        private val maskView: View = itemView.findViewById(R.id.view_mask)
        private val tvPlaceholder: TextView = itemView.findViewById(R.id.tv_goods_placeholder)

        init {
            // The listener is registered once per holder, not on each bind. It reads the adapter's
            // storeJumpUrl at tap time, so a URL from a later setData also applies to rows created
            // earlier.
            itemView.setOnThrottleClickListener {
                storeJumpUrl?.let {
                    itemView.openUrl(it)
                }
            }
        }

        /**
         * Each branch sets visibility on both sides because holders are recycled: a row that
         * showed the placeholder must hide it again when it is bound to an item with an image.
         */
        fun bindData(item: AssociatedStoreList.AssociatedStoreItem) {
            item.img.isNullOrEmpty().let {
                if (it) {
                    ivGoods.gone()
                    maskView.visible()
                    tvPlaceholder.visible()
                    tvPlaceholder.text = item.name
                } else {
                    ivGoods.visible()
                    maskView.gone()
                    tvPlaceholder.gone()
                    ivGoods.load(item.img.orEmpty())
                }
            }
            item.name?.let {
                tvGoodsTitle.visible()
                tvGoodsTitle.text = it
            } ?: run {
                tvGoodsTitle.gone()
            }
            item.detailDesc?.let {
                tvPromotion.visible()
                tvPromotion.text = it
            } ?: run {
                tvPromotion.gone()
            }
            showPrice(item)
        }

        /**
         * There are four cases. If both prices are present and differ, the price is right-aligned
         * next to the struck-through original. If both are present and equal, only the price is
         * shown, centered. If only the original is present, it goes into the price view, centered.
         * Otherwise both views are hidden. Every shown text is built with the same string
         * resource.
         */
        fun showPrice(item: AssociatedStoreList.AssociatedStoreItem) {
            if (!item.price.isNullOrBlank() && !item.originalPrice.isNullOrBlank()) {
                if (item.price != item.originalPrice) {
                    tvPrice.visible()
                    tvOriginalPrice.visible()
                    tvPrice.gravity = Gravity.END
                    setGoodsPrice(tvPrice, Resource.getString(R.string.store_membership_origin_price, item.price))
                    tvOriginalPrice.text = Resource.getString(R.string.store_membership_origin_price, item.originalPrice)
                    tvOriginalPrice.addStrikeThrough()

                } else {
                    tvPrice.visible()
                    tvOriginalPrice.gone()
                    setGoodsPrice(tvPrice, Resource.getString(R.string.store_membership_origin_price, item.price))
                    tvPrice.gravity = Gravity.CENTER
                }
            } else if (!item.originalPrice.isNullOrBlank()) {
                tvPrice.visible()
                tvOriginalPrice.gone()
                setGoodsPrice(tvPrice, Resource.getString(R.string.store_membership_origin_price, item.originalPrice))
                tvPrice.gravity = Gravity.CENTER
            } else {
                tvPrice.gone()
                tvOriginalPrice.gone()
            }
        }

        /**
         * The leading character is drawn at 10dp and the rest at 12dp; the true flag makes the
         * sizes dip. For a six-character string, index 0 gets 10dp and indices 1 to 5 get 12dp.
         * The 0..1 span needs the string to have at least one character.
         */
        fun setGoodsPrice(textView: TextView, price: String) {
            val spannableString = SpannableString(price)
            spannableString.setSpan(
                    AbsoluteSizeSpan(10, true),
                    0, 1,
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
            )
            spannableString.setSpan(
                    AbsoluteSizeSpan(12, true),
                    1, price.length,
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
            )
            textView.text = spannableString
        }
    }
}
