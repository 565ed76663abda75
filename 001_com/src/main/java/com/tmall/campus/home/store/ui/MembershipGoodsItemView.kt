/*
 * Shows one membership price item as a column card in a multi-item row. Construction inflates the
 * layout and caches the image, title and price views. setData records the item and pushes its
 * non-null fields into those views, and a null item is skipped.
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
import shared.app.core.image.loadImage

class MembershipGoodsItemView @JvmOverloads constructor(
    context: Context,
    attributeSet: AttributeSet? = null,
    defStyle: Int = 0
): ConstraintLayout(context, attributeSet, defStyle) {

    lateinit var ivGoods: ImageView
    lateinit var tvGoodsName: TextView
    lateinit var priceView: MembershipPriceView

    /**
     * Set only by setData with a non-null item; a null call keeps the previous value.
     */
    private var item: StoreOperateResourceCode.MembershipPriceItem? = null

    init {
        initView(context)
    }

    private fun initView(context: Context) {
        val view = LayoutInflater.from(context).inflate(R.layout.item_membership_goods, this, true)
        ivGoods = view.findViewById(R.id.iv_goods)
        tvGoodsName = view.findViewById(R.id.tv_goods_title)
        priceView = view.findViewById(R.id.price_view)
    }

    fun setData(data: StoreOperateResourceCode.MembershipPriceItem?) {
        if (data == null) {
            return
        }
        item = data
        bindItem(data)
    }

    /**
     * Only non-null fields overwrite their views, so binding a second item can leave values from
     * the first one visible. Prices map as ordinary to originalPrice and promotion to finalPrice.
     */
    private fun bindItem(item: StoreOperateResourceCode.MembershipPriceItem) {
        item.itemTitle?.let {
            tvGoodsName.text = it
        }
        item.picUrl?.let {
            ivGoods.loadImage(it)
        }
        item.ordinaryPrice?.let {
            priceView.originalPrice = it
        }
        item.promotionPrice?.let {
            priceView.finalPrice = it
        }
    }
}
