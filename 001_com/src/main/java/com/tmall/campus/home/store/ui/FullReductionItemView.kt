/*
 * Shows one full-reduction item using the item_full_reduction layout, inflated in init so the
 * views exist before data arrives. setData stores the item and fills the title, image and
 * reduction text from its name, image and detail description.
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
import framework.toolkit.app.image.load

/**
 * 满减单个Item
 */
class FullReductionItemView @JvmOverloads constructor(
    context: Context, attributeSet: AttributeSet? = null, defStyle: Int = 0
) : ConstraintLayout(context, attributeSet, defStyle) {

    private lateinit var ivGoods: ImageView
    private lateinit var tvGoodsTitle: TextView
    private lateinit var tvReduction: TextView
    private var limitedItem: StoreOperateResourceCode.LimitedTimeActivityItem? = null

    init {
        initView(context)
    }

    fun setData(data: StoreOperateResourceCode.LimitedTimeActivityItem) {
        limitedItem = data
        bindItem(data)
    }

    /**
     * Null fields are skipped instead of cleared, so a reused view can show a previous item's
     * title, image or reduction text.
     */
    private fun bindItem(item: StoreOperateResourceCode.LimitedTimeActivityItem) {
        item.name?.let {
            tvGoodsTitle.text = it
        }
        item.img?.let {
            ivGoods.load(it)
        }
        item.detailDesc?.let {
            tvReduction.text = it
        }
    }

    private fun initView(context: Context) {
        // Attaching to this view during inflation lets findViewById inside apply find the image
        // and text children.
        LayoutInflater.from(context).inflate(R.layout.item_full_reduction, this, true)
            .apply {
                ivGoods = findViewById(R.id.iv_goods)
                tvGoodsTitle = findViewById(R.id.tv_title)
                tvReduction = findViewById(R.id.tv_reduction)
            }
    }
}
