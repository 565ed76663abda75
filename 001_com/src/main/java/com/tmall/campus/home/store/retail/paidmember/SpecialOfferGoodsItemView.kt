/*
 * Special-offer goods item: it shows the goods image, the title and a SpecialOfferPriceView
 * holding the original and final prices of a LimitedTimeActivityItem. The views are found once
 * during construction. setData stores the item and pushes its fields into them. The item has no
 * click handling.
 */
package com.tmall.campus.home.store.retail.paidmember

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import com.tmall.campus.home.R
import com.tmall.campus.home.store.StoreOperateResourceCode
import com.tmall.campus.imageloader.load

class SpecialOfferGoodsItemView @JvmOverloads constructor(
    context: Context,
    attributeSet: AttributeSet? = null,
    defStyle: Int = 0
) : ConstraintLayout(context, attributeSet, defStyle) {

    private lateinit var ivGoods: ImageView
    private lateinit var tvTitle: TextView
    /**
     * Found under id price_view, so that layout entry must be a SpecialOfferPriceView or the cast
     * in findViewById fails.
     */
    private lateinit var priceView: SpecialOfferPriceView

    private var data: StoreOperateResourceCode.LimitedTimeActivityItem? = null

    fun setData(data: StoreOperateResourceCode.LimitedTimeActivityItem) {
        this.data = data
        updateView(data)
    }

    init {
        initView(context)
    }

    private fun initView(context: Context) {
        val view =
            LayoutInflater.from(context).inflate(R.layout.item_special_offer_goods, this, true)
        ivGoods = view.findViewById(R.id.iv_goods)
        tvTitle = view.findViewById(R.id.tv_goods_title)
        priceView = view.findViewById(R.id.price_view)
    }

    /**
     * Each field is applied only when non-null. For example, an item with price but no
     * originalPrice calls only setFinalPrice, so the price view keeps any original price set
     * earlier.
     */
    private fun updateView(data: StoreOperateResourceCode.LimitedTimeActivityItem) {
        if (null != data.name) {
            tvTitle.text = data.name
        }

        data.img?.let {
            ivGoods.load(it)
        }

        data.originalPrice?.let {
            priceView.setOriginalPrice(it)
        }

        data.price?.let {
            priceView.setFinalPrice(it)
        }
    }
}
