/*
 * Shows one MembershipPriceItem as the only product of its row: title text, an image loaded by
 * URL, and an original and a final price passed to MembershipPriceView. setData ignores null and
 * hands any other item to bindData, which writes only the fields that are non-null.
 */
package com.tmall.campus.home.store.ui.paidmember

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import com.tmall.campus.home.R
import com.tmall.campus.home.store.bean.StoreOperateResourceCode.MembershipPriceItem
import lib.shared.core.image.load

/**
 * 仅一个商品的样式：图片+描述+现价+划线价
 */
class MSGoodsSingleItemView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : ConstraintLayout(context, attrs, defStyleAttr) {
    
    private lateinit var tvGoods: TextView
    private lateinit var ivGoods: ImageView
    private lateinit var priceView: MembershipPriceView
    
    /**
     * Holds the last non-null item passed to setData.
     */
    private var goodsItem: MembershipPriceItem? = null
    
    init {
        initView(context)
    }
    
    private fun initView(context: Context) {
        val view = LayoutInflater.from(context).inflate(R.layout.layout_msgoods_single_item, this, true)
        tvGoods = view.findViewById(R.id.tv_title)
        ivGoods = view.findViewById(R.id.iv_goods)
        priceView = view.findViewById(R.id.price_view)
    }
    
    /**
     * A null item leaves whatever the view already shows.
     */
    fun setData(item: MembershipPriceItem?) {
        if (item == null) return
        goodsItem = item
        bindData(item)
    }
    
    /**
     * Fields that are null are skipped rather than cleared, so a reused view keeps the previous
     * item's text, image or price wherever the new item has none.
     */
    private fun bindData(item: MembershipPriceItem) {

        item.itemTitle?.also {
            tvGoods.text = it
        }
        item.picUrl?.also {
            ivGoods.load(it)
        }
        item.ordinaryPrice?.also {
            priceView.setOriginalPrice(it)
        }
        item.promotionPrice?.also {
            priceView.setFinalPrice(it)
        }


    }
    

}
