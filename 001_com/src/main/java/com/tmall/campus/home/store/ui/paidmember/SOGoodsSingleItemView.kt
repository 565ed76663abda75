/*
 * Shows one limited-time goods entry with an image, a title and a SpecialOfferPriceView, inflated
 * from layout_sogoods_single_item on construction. setData stores the item, passes its non-null
 * name and image to the child views and hands its original and final prices to the price view.
 */
package com.tmall.campus.home.store.ui.paidmember

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import com.tmall.campus.home.R
import com.tmall.campus.home.store.bean.StoreOperateResourceCode
import framework.base.lib.image.ImageLoader

class SOGoodsSingleItemView @JvmOverloads constructor(
    context: Context, attributeSet: AttributeSet? = null, defStyle: Int = 0
) : ConstraintLayout(context, attributeSet, defStyle) {

    private var item: StoreOperateResourceCode.LimitedTimeActivityItem? = null

    private lateinit var ivGoods: ImageView
    private lateinit var tvGoodsTitle: TextView
    /**
     * The price_view id must hold a SpecialOfferPriceView in the layout, otherwise this typed
     * findViewById assignment fails with a cast error.
     */
    private lateinit var priceView: SpecialOfferPriceView

    init {
        initView(context)
    }

    private fun initView(context: Context) {
        val rootView = LayoutInflater.from(context)
            .inflate(R.layout.layout_sogoods_single_item, this, true)
        ivGoods = rootView.findViewById(R.id.iv_goods)
        tvGoodsTitle = rootView.findViewById(R.id.tv_title)
        priceView = rootView.findViewById(R.id.price_view)
    }

    fun setData(data: StoreOperateResourceCode.LimitedTimeActivityItem) {
        this.item = data
        bindItem(data)
    }

    private fun bindItem(item: StoreOperateResourceCode.LimitedTimeActivityItem) {
        item.name?.run {
            tvGoodsTitle.text = this
        }
        item.img?.run {
            ImageLoader.loadTargetReduce(ivGoods, this)
        }
        // Each price is skipped when null, so the price view keeps whatever it showed before for
        // that price.
        item.originalPrice?.run {
            priceView.setOriginalPrice(this)
        }
        item.price?.run {
            priceView.setFinalPrice(this)
        }
    }
}
