/*
 * Shows one membership price item as a single wide card. The constructor inflates the layout and
 * caches the title, image and price views. setData then stores the item and copies its non-null
 * fields into those views. A null item is ignored entirely.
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

class MSGoodsSingleItemView @JvmOverloads constructor(
    context: Context, attributeSet: AttributeSet? = null, defStyle: Int = 0
) : ConstraintLayout(context, attributeSet, defStyle) {

    lateinit var tvGoods: TextView
    lateinit var ivGoods: ImageView
    lateinit var priceView: MembershipPriceView

    /**
     * Holds the last non-null item given to setData; a null call leaves it unchanged.
     */
    var item: StoreOperateResourceCode.MembershipPriceItem? = null

    init {
        initView(context)
    }

    private fun initView(context: Context) {
        val view =
            LayoutInflater.from(context).inflate(R.layout.layout_msgoods_single_item, this, true)
        tvGoods = view.findViewById(R.id.tv_title)
        ivGoods = view.findViewById(R.id.iv_goods)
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
     * Each field is applied only when non-null, so a missing field keeps whatever that view showed
     * before. The ordinary price goes to originalPrice and the promotion price to finalPrice.
     */
    private fun bindItem(item: StoreOperateResourceCode.MembershipPriceItem) {
        item.itemTitle?.let {
            tvGoods.text = it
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
