/*
 * Displays a limited-time activity item with its image, title and prices, using the
 * item_special_offer_goods layout. Construction inflates the layout and caches the three views,
 * which must be done before setData because those fields are lateinit. setData then copies each
 * non-null field of the item into its view.
 */
package com.tmall.campus.home.store.ui

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.ImageView
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout

import com.tmall.campus.home.R
import com.tmall.campus.home.store.bean.StoreOperateResourceCode

import campus.shared.core.image.loadImage

class SpecialOfferGoodsItemView: ConstraintLayout {
    private lateinit var ivGoods: ImageView

    private lateinit var tvTitle: TextView

    private lateinit var priceView: SpecialOfferPriceView

    private var item: StoreOperateResourceCode.LimitedTimeActivityItem? = null

    @JvmOverloads
    constructor(
        context: Context, attributeSet: AttributeSet? = null, defStyleAttr: Int = 0
    ): super(context, attributeSet, defStyleAttr) {
        initView(context)
    }

    private fun initView(context: Context) {
        val view = LayoutInflater.from(context).inflate(
            R.layout.item_special_offer_goods, this, true)
        ivGoods = view.findViewById(R.id.iv_goods)
        tvTitle = view.findViewById(R.id.tv_goods_title)
        priceView = view.findViewById(R.id.price_view)

    }

    fun setData(data: StoreOperateResourceCode.LimitedTimeActivityItem) {
        this.item = data
        bindItem(data)
    }

    /**
     * Null fields are skipped rather than cleared. Reusing this view for another item can
     * therefore show old values for any fields that item lacks.
     */
    private fun bindItem(item: StoreOperateResourceCode.LimitedTimeActivityItem) {
        item.name?.let {
            tvTitle.text = it
        }
        item.img?.let {
            ivGoods.loadImage(it)
        }
        item.originalPrice?.let {
            priceView.setOriginalPrice(it)
        }
        item.price?.let {
            priceView.setFinalPrice(it)
        }
    }


}
