/*
 * Binds one limited-time item into an image, a title and a SpecialOfferPriceView inflated from
 * item_special_offer_goods at construction. setData stores the item and forwards its non-null
 * fields; prices go to the price view, original first and final second, each only when present.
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

/**
 * 限时好物
 */
class SpecialOfferGoodsItemView @JvmOverloads constructor(
    context: Context, attributeSet: AttributeSet? = null, defStyle: Int = 0
) : ConstraintLayout(context, attributeSet, defStyle) {

    private var item: StoreOperateResourceCode.LimitedTimeActivityItem? = null

    private lateinit var ivGoods: ImageView
    private lateinit var tvTitle: TextView
    /**
     * All three are assigned by initView from the init block, which runs before any caller can
     * reach setData.
     */
    private lateinit var priceView: SpecialOfferPriceView

    init {
        initView(context)
    }

    fun setData(data: StoreOperateResourceCode.LimitedTimeActivityItem) {
        item = data
        bindItem(data)
    }

    private fun initView(context: Context) {
        val rootView = LayoutInflater.from(context)
            .inflate(R.layout.item_special_offer_goods, this, true)
        ivGoods = rootView.findViewById(R.id.iv_goods)
        tvTitle = rootView.findViewById(R.id.tv_goods_title)
        priceView = rootView.findViewById(R.id.price_view)
    }

    private fun bindItem(data: StoreOperateResourceCode.LimitedTimeActivityItem) {
        // A null field leaves that child's earlier content untouched, which matters when the view
        // is reused for another item.
        data.name?.run {
            tvTitle.text = this
        }
        data.img?.run {
            ImageLoader.loadTargetReduce(ivGoods, this)
        }
        // The original price is passed on its own, so an item with only a final price leaves the
        // price view's original text unchanged.
        data.originalPrice?.let {
            priceView.setOriginalPrice(it)
        }
        data.price?.run {
            priceView.setFinalPrice(this)
        }
    }

}
