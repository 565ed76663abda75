/*
 * Inflates a goods card into itself and fills it from one limited-time activity item: the name
 * goes to the title, the image URL to ImageLoader, and both prices to a SpecialOfferPriceView.
 * Views are looked up once at construction, and setData can then be called any number of times to
 * rebind.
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
import com.tmall.campus.home.store.ui.paidmember.SpecialOfferPriceView
import shared.common.app.view.ViewUtil
import shared.common.app.home.store.ActionTextConfig
import shared.common.app.home.store.ui.LayoutDimens
import shared.common.app.image.ImageLoader

class NonPaidSOGoodsItemView @JvmOverloads constructor(
    context: Context, attributeSet: AttributeSet? = null, defStyle: Int = 0
) : ConstraintLayout(context, attributeSet, defStyle) {
    private var item: StoreOperateResourceCode.LimitedTimeActivityItem? = null

    private lateinit var ivGoods: ImageView
    private lateinit var tvTitle: TextView
    private lateinit var priceView: SpecialOfferPriceView

    init {
        initView(context)
    }

    private fun initView(context: Context) {
        // With attachToRoot set to true, inflate returns this layout itself, so view and this are
        // the same object.
        val view = LayoutInflater.from(context).inflate(R.layout.item_nonpaid_special_offer_goods, this, true)
        ivGoods = view.findViewById(R.id.iv_goods)
        tvTitle = view.findViewById(R.id.tv_goods_title)
        priceView = view.findViewById(R.id.price_view)

        ViewUtil.exec(view) {
            ActionTextConfig.getSpecialOfferItemActionTextConfig()?.also {
                LayoutDimens.adjust(view, it)
            }
        }
    }

    fun setData(data: StoreOperateResourceCode.LimitedTimeActivityItem) {
        item = data
        bindItem(data)
    }

    private fun bindItem(item: StoreOperateResourceCode.LimitedTimeActivityItem) {
        // The title is always overwritten, with an empty string for a null or blank name, while a
        // null image or price leaves whatever an earlier setData put there.
        tvTitle.text = item.name?.takeIf { it.isNotBlank() } ?: ""
        item.img?.also {
            ImageLoader.load(this.ivGoods, it)
        }
        item.originalPrice?.also {
            priceView.setOriginalPrice(it)
        }
        item.price?.also {
            priceView.setFinalPrice(it)
        }
    }
}
