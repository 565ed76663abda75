/*
 * A card for one membership-price goods entry. It inflates its layout in the constructor, and
 * setData binds the price, title and picture, each only when present. The price and title views
 * are shown with their value when it is non-null and hidden when it is null. A click opens
 * NonPaidMemberConfig.getMembershipUrl through bindJumpUrl, whatever the bound item is.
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
import lib.shared.core.home.store.NonPaidMemberConfig
import lib.shared.core.home.store.ui.bindJumpUrl
import lib.shared.core.image.load
import lib.shared.core.view.hide
import lib.shared.core.view.setOnClick
import lib.shared.core.view.show

class NonPaidMembershipGoodsItemView : ConstraintLayout {

    private lateinit var tvPrice : TextView
    private lateinit var tvGoodsTitle : TextView
    private lateinit var ivGoods : ImageView

    private var item: StoreOperateResourceCode.MembershipPriceItem? = null

    constructor(context: Context) : this(context, null)
    constructor(context: Context, attributeSet: AttributeSet?) : this(context, attributeSet, 0)
    constructor(context: Context, attributeSet: AttributeSet?, defStyle: Int) : super(
        context,
        attributeSet,
        defStyle
    ) {
        initView(context)
    }

    /**
     * A null data is stored, but bindItem then changes nothing, so the views keep whatever they
     * showed before.
     */
    fun setData(data: StoreOperateResourceCode.MembershipPriceItem?) {
        item = data
        bindItem(data)
    }

    private fun initView(context: Context) {
        val root =
            LayoutInflater.from(context).inflate(R.layout.item_nonpaid_membership_goods, this, true)
        tvPrice = root.findViewById(R.id.tv_final_price)
        tvGoodsTitle = root.findViewById(R.id.tv_goods_title)
        ivGoods = root.findViewById(R.id.iv_goods)
        // The URL is read when the click happens, and a null URL makes the click do nothing.
        root.setOnClick {
            NonPaidMemberConfig.getMembershipUrl()?.let { url ->
                root.bindJumpUrl(url)
            }
        }
    }


    private fun bindItem(item: StoreOperateResourceCode.MembershipPriceItem?) {
        item?.let {
            // The lambda ends in an assignment, so let returns Unit, which is not null; the hide
            // branch runs only when promotionPrice is null. An empty string is still shown, as an
            // empty visible view.
            it.promotionPrice?.let { price ->
                tvPrice.show()
                tvPrice.text = price
            }?:tvPrice.hide()

            // Works like the price: a non-null title is shown, even a blank one, and a null title
            // hides the view.
            it.itemTitle?.let { title ->
                tvGoodsTitle.show()
                tvGoodsTitle.text = title
            }?:tvGoodsTitle.hide()

            // There is no else branch: a null picUrl leaves the image from an earlier binding in
            // place.
            it.picUrl?.let { url ->
                ivGoods.load(url)
            }
        }

    }
}
