/*
 * Renders one limited-time activity item as an image, a title and a SpecialOfferPriceView. The
 * layout is inflated and its views are looked up once, at construction. setData keeps the item and
 * pushes each non-null field into the matching view.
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

class SOGoodsSingleItemView @JvmOverloads constructor(
    context: Context, attributeSet: AttributeSet? = null, defStyleAttr: Int = 0
) : ConstraintLayout(context, attributeSet, defStyleAttr) {

    private var item: StoreOperateResourceCode.LimitedTimeActivityItem? = null

    private lateinit var ivGoods: ImageView

    private lateinit var tvGoodsTitle: TextView

    private lateinit var priceView: SpecialOfferPriceView

    init {
        initView(context)
    }

    private fun initView(context: Context) {
        val view = LayoutInflater.from(context).inflate(
            R.layout.layout_sogoods_single_item, this, true)
        ivGoods = view.findViewById(R.id.iv_goods)
        tvGoodsTitle = view.findViewById(R.id.tv_title)
        priceView = view.findViewById(R.id.price_view)
    }

    fun setData(data: StoreOperateResourceCode.LimitedTimeActivityItem) {
        this.item = data
        bindItem(data)
    }

    /**
     * Each field is applied only when present and is never cleared. Binding a later item that
     * lacks a field leaves the earlier value on screen. Both prices go to the same price view,
     * original first and final second.
     */
    private fun bindItem(item: StoreOperateResourceCode.LimitedTimeActivityItem) {
        item.name?.let {
            tvGoodsTitle.text = it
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
