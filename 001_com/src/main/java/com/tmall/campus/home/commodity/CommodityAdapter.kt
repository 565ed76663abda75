/*
 * Shows a paged feed of commodities as cards and reports each card's clicks and exposures to
 * Tracker. PagingDataAdapter feeds items through COMPARATOR's diffing into onBindViewHolder, and
 * ViewHolder.bind fills one card from a CommodityInfo. The card's image is sized from the screen
 * width once per adapter. A click hands the item's url to the listener registered through
 * setOnItemClickListener, which must be set before clicks are expected.
 */
package com.tmall.campus.home.commodity

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.paging.PagingDataAdapter
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.RecyclerView
import com.tmall.campus.home.R
import com.tmall.campus.ui.bean.CommodityInfo
import com.tmall.campus.ui.enum_.BlockEnum
import common.lib.core.image.loadImage
import common.lib.core.track.Tracker
import common.lib.core.ui.gone
import common.lib.core.ui.onClick
import common.lib.core.ui.visible
import common.lib.core.ui.helper.ExposureParams
import common.lib.core.ui.helper.ParamsBuilder
import common.lib.core.ui.helper.ResourceUtils
import common.lib.core.util.ScreenUtils
import common.lib.core.util.text.isZero

class CommodityAdapter : PagingDataAdapter<CommodityInfo, CommodityAdapter.ViewHolder>(COMPARATOR) {

    /**
     * Stays null until setOnItemClickListener is called, and clicks then call no listener, though
     * tracking still runs.
     */
    private var itemClickListener: ((String) -> Unit)? = null

    private val spacingLarge = ResourceUtils.getDimension(R.dimen.dp_12)
    private val spacingSmall = ResourceUtils.getDimension(R.dimen.dp_11)
    /**
     * Two equal columns fit between two outer gaps and one middle gap; for example a 1080 px
     * screen with gaps of 36 and 33 px gives (1080 - 72 - 33) / 2 = 487.5 px, truncated to 487
     * where it is used.
     */
    private val itemSize = (ScreenUtils.getScreenWidth() - spacingLarge * 2 - spacingSmall) / 2

    fun setOnItemClickListener(listener: (String) -> Unit) {
        itemClickListener = listener
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val itemView = LayoutInflater.from(parent.context).inflate(R.layout.item_main_commodity, parent, false)
        return ViewHolder(itemView)
    }

    override fun onBindViewHolder(holder: ViewHolder, i: Int) {
        // getItem can return null for a placeholder, and such a row is left unbound.
        getItem(i)?.let { holder.bind(it, i) }
    }

    inner class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

        private val coverImage: ImageView = itemView.findViewById(R.id.iv_cover)

        private val commodityImage: ImageView = itemView.findViewById(R.id.iv_commodity)

        private val titleText: TextView = itemView.findViewById(R.id.tv_title)

        private val priceText: TextView = itemView.findViewById(R.id.tv_price)

        private val priceSuffixText: TextView = itemView.findViewById(R.id.tv_price_suffix)

        private val discountText: TextView = itemView.findViewById(R.id.tv_discount)

        private val soldCountText: TextView = itemView.findViewById(R.id.tv_sold_count)

        private val studentExclusiveText: TextView = itemView.findViewById(R.id.tv_student_exclusive)

        private val commodityLayout: ConstraintLayout = itemView.findViewById(R.id.cl_commodity)

        /**
         * Every part whose visibility depends on the item is set on each call, so a recycled
         * holder keeps no state from the item it showed before.
         */
        fun bind(data: CommodityInfo, i: Int) {

            commodityLayout.visible()

            coverImage.gone()

            commodityImage.apply {
                // The image view is forced square at the column width so every card in a row lines
                // up.
                layoutParams = layoutParams.apply {
                    width = itemSize.toInt()
                    height = itemSize.toInt()
                }
                // With no picUrl no load is started, so the image keeps whatever it showed before.
                data.picUrl?.let { url ->
                    loadImage(url, R.drawable.ic_default_commodity, itemSize.toInt(), itemSize.toInt())
                }
            }

            // Null fields clear the text, so a recycled holder never shows the previous item's
            // values for items missing them.
            titleText.text = data.itemTitle ?: ""

            bindPrice(data.reservePrice)

            // The tag and the discount go together: without a tag both are hidden, even when a
            // promotion amount exists.
            if (data.itemTag.isNullOrEmpty()) {
                discountText.gone()
                studentExclusiveText.gone()
            } else {
                studentExclusiveText.visible()
                data.itemTag?.let { studentExclusiveText.text = it }

                if (!data.promotionAmount.isNullOrEmpty()) {
                    discountText.visible()
                } else {
                    discountText.gone()
                }

                // The discount text is filled whenever promotionAmount is non-null, but it is
                // visible only when that value is not empty.
                data.promotionAmount?.let { discountText.text = ResourceUtils.getString(R.string.discount_price, it) }
            }

            soldCountText.text = data.soldQuantity ?: ""

            // The listener and the click event fire only for items with a url; the position i is
            // the one captured at bind time.
            itemView.onClick {
                data.url?.let { url ->
                    itemClickListener?.invoke(url)
                    Tracker.click("Page_Home", BlockEnum.ITEMFLOW.block, ParamsBuilder.get(i, data))
                }
            }

            // The exposure key includes the bound position, so each slot reports under its own
            // name.
            Tracker.expose(itemView, BlockEnum.ITEMFLOW.block, "tmindex${i}", ExposureParams.build(data))
        }

        // Shows the integer part of the price and, if present, its decimal part as a suffix
        private fun bindPrice(priceText: String?) {

            // Both views are cleared first, so every early return leaves no stale price behind.
            priceSuffixText.text = ""
            this.priceText.text = ""

            if (priceText.isNullOrBlank()) return

            // A price without a dot, such as "12", is shown whole with an empty suffix.
            if (!priceText.contains('.')) {
                this.priceText.text = priceText
                return
            }

            try {
                priceText.split(".")?.apply {
                    // For example "12.50" splits into ["12", "50"], giving "12" plus the suffix
                    // built from "50". Input with more than one dot, such as "1.2.3", leaves the
                    // price empty and hides the suffix.
                    when (size) {
                        1 -> {
                            priceSuffixText.gone()
                            this@ViewHolder.priceText.text = this[0]
                        }

                        2 -> {
                            this@ViewHolder.priceText.text = this[0]
                            // When the decimal part passes isZero, only the integer part shows and
                            // the suffix stays as cleared above.
                            if (this[1].isZero()) return

                            priceSuffixText.visible()
                            priceSuffixText.text = ResourceUtils.getString(R.string.commodity_suffix, this[1])
                        }

                        else -> {
                            priceSuffixText.gone()
                        }

                    }
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }

        }
    }

    companion object {

        /**
         * Both checks compare hashCode values, so two items with equal hash codes count as the
         * same, unchanged item.
         */
        val COMPARATOR = object : DiffUtil.ItemCallback<CommodityInfo>() {

            override fun areItemsTheSame(oldItem: CommodityInfo, newItem: CommodityInfo) =
                oldItem.hashCode() == newItem.hashCode()

            override fun areContentsTheSame(oldItem: CommodityInfo, newItem: CommodityInfo) =
                oldItem.hashCode() == newItem.hashCode()
        }
    }
}
