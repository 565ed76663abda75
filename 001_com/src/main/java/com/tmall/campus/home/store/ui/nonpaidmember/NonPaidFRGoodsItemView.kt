/*
 * A card for one limited-time full-reduction goods entry. It inflates its layout in the
 * constructor, and setData writes the item's name, image and detail description into the three
 * views. A click on the card is not tied to the item: it opens whatever
 * NonPaidMemberConfig.getFullReductionUrl returns at click time, and does nothing when that is
 * null.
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
import lib.shared.core.view.setOnClick

class NonPaidFRGoodsItemView : ConstraintLayout {

    private lateinit var ivGoods: ImageView
    private lateinit var tvGoodsTitle: TextView
    private lateinit var tvReduction: TextView

    private var item: StoreOperateResourceCode.LimitedTimeActivityItem? = null

    constructor(context: Context) : this(context, null)
    constructor(context: Context, attributeSet: AttributeSet?) : this(context, attributeSet, 0)
    constructor(context: Context, attributeSet: AttributeSet?, defStyle: Int) : super(
        context,
        attributeSet,
        defStyle
    ) {
        initView(context)
    }

    fun setData(data: StoreOperateResourceCode.LimitedTimeActivityItem) {
        item = data
        bindItem(data)
    }

    private fun initView(context: Context) {
        val root =
            LayoutInflater.from(context).inflate(R.layout.item_nonpaid_full_reduction_goods, this, true)
        ivGoods = root.findViewById(R.id.iv_goods)
        tvGoodsTitle = root.findViewById(R.id.tv_title)
        tvReduction = root.findViewById(R.id.tv_reduction)
        // Registered once in initView, so every item bound later shares the same target URL.
        root.setOnClick {
            NonPaidMemberConfig.getFullReductionUrl()?.let { url ->
                root.bindJumpUrl(url)
            }
        }
    }

    private fun bindItem(item: StoreOperateResourceCode.LimitedTimeActivityItem) {
        // A null or blank name becomes empty text, so a second setData call never leaves an
        // earlier title showing.
        tvGoodsTitle.text = item.name?.takeIf { it.isNotBlank() } ?: ""
        // When img is null the ImageView is left alone, and an image from an earlier setData call
        // stays visible.
        item.img?.let { ivGoods.load(it) }
        // A null or blank detailDesc is written as an empty string, the same as the title.
        tvReduction.text = item.detailDesc?.takeIf { it.isNotBlank() } ?: ""
    }
}
