/*
 * Inflates a takeaway goods card into itself and fills its price, title and image from one
 * TakeawayItem; it is the cell used both in the banner rows and in the static row of
 * TakeawayModule. Views are found once at construction, and setData may be called again to rebind.
 */
package com.tmall.campus.home.store.ui.nonpaidmember

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import com.tmall.campus.home.R
import com.tmall.campus.home.store.bean.StoreOperateResourceCode
import shared.common.app.view.ViewUtil
import shared.common.app.home.store.ActionTextConfig
import shared.common.app.home.store.ui.LayoutDimens
import shared.common.app.image.ImageLoader

class TakeawayGoodsItemView @JvmOverloads constructor(
    context: Context, attributeSet: AttributeSet? = null, defStyle: Int = 0
) : ConstraintLayout(context, attributeSet, defStyle) {
    private var item: StoreOperateResourceCode.TakeawayItem? = null

    private lateinit var ivGoods: ImageView
    private lateinit var tvTitle: TextView
    private lateinit var tvFinalPrice: TextView
    private lateinit var clPrice: ConstraintLayout

    init {
        init(context)
    }

    private fun init(context: Context) {
        val view = LayoutInflater.from(context).inflate(R.layout.item_takeaway_goods, this, true)
        tvFinalPrice = view.findViewById(R.id.tv_final_price)
        tvTitle = view.findViewById(R.id.tv_goods_title)
        clPrice = view.findViewById(R.id.cl_price)
        ivGoods = view.findViewById(R.id.iv_goods)
        ViewUtil.exec(view) {
            ActionTextConfig.getTakeawayItemActionTextConfig()?.also {
                LayoutDimens.adjust(view, it)
            }
        }
    }

    /**
     * Accepts null and stores it as the current item before updating.
     */
    fun setData(data: StoreOperateResourceCode.TakeawayItem?) {
        item = data
        updateView(data)
    }

    private fun updateView(value: StoreOperateResourceCode.TakeawayItem?) {
        // A null item returns at once and leaves the previous content; likewise, each null field
        // keeps its earlier text or image.
        value ?: return
        value.price?.also { tvFinalPrice.text = it }

        // The price container is passed to LayoutDimens.adjust together with jumpUrl, and only
        // when jumpUrl is non-null.
        ViewUtil.exec(clPrice) {
            value.jumpUrl?.also { LayoutDimens.adjust(this, it) }
        }

        value.itemName?.also { tvTitle.text = it }
        value.picUrl?.also { ImageLoader.load(ivGoods, it) }
    }
}
