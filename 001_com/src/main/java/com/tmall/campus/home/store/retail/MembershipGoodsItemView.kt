/*
 * Shows one goods item in the retail mode for non-members, with its promotion price, title and
 * picture. The one- and two-argument constructors chain to the three-argument one, so init runs
 * exactly once to inflate the layout, look up the three views and install the click handler.
 * setData stores the item and passes it to updateView. updateView is public and can also be called
 * directly, and then nothing is stored.
 */
package com.tmall.campus.home.store.retail

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.ImageView
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout

import com.tmall.campus.home.R
import com.tmall.campus.home.store.StoreOperateResourceCode
import com.tmall.campus.home.store.StoreOperationMapper
import com.tmall.campus.home.store.openUrl
import com.tmall.campus.imageloader.load
import com.tmall.campus.ui.gone
import com.tmall.campus.ui.setOnThrottleClickListener
import com.tmall.campus.ui.visible

/**
 * 小店运营中心-零售模式-非会员薯探店内商品
 */
class MembershipGoodsItemView : ConstraintLayout {

    lateinit var tvPrice: TextView
    lateinit var tvGoodsTitle: TextView
    lateinit var ivGoods: ImageView

    private var data: StoreOperateResourceCode.MembershipPriceItem? = null

    constructor(context: Context) : this(context, null)

    constructor(context: Context, attributeSet: AttributeSet?) : this(context, attributeSet, 0)

    constructor(context: Context, attributeSet: AttributeSet?, defStyle: Int) : super(
        context, attributeSet, defStyle
    ) {

        init(context)
    }

    fun setData(data: StoreOperateResourceCode.MembershipPriceItem?) {
        this.data = data

        updateView(data)
    }

    private fun init(context: Context) {
        // attachToRoot is true, so view is this layout itself and the click handler is set on the
        // whole item.
        val view = LayoutInflater.from(context).inflate(R.layout.item_membership_goods, this, true)

        tvPrice = view.findViewById(R.id.tv_final_price)
        tvGoodsTitle = view.findViewById(R.id.tv_goods_title)
        ivGoods = view.findViewById(R.id.iv_goods)

        // Every item opens the same StoreOperationMapper.getNonPaidMemberJumpUrl(), read at click time,
        // whatever its own data. Nothing happens while it is null.
        view.setOnThrottleClickListener {
            StoreOperationMapper.getNonPaidMemberJumpUrl()?.let {
                view.openUrl(it)
            }
        }
    }

    fun updateView(data: StoreOperateResourceCode.MembershipPriceItem?) {
        // A null item leaves every view unchanged. A null price or title hides its view. A null
        // picUrl keeps the current image, while an empty one is still passed to load.
        data?.also {
            it.promotionPrice?.also { price ->
                visible(tvPrice)
                tvPrice.text = price
            } ?: gone(tvPrice)

            it.itemTitle?.also { title ->
                visible(tvGoodsTitle)
                tvGoodsTitle.text = title
            } ?: gone(tvGoodsTitle)

            // 加载图片
            it.picUrl?.also { picUrl ->
                ivGoods.load(picUrl)
            }
        }
    }


}
