/*
 * Shows one limited-time discount goods item. Its layout is inflated in init, so the views exist
 * before setData is called. setData keeps the item and copies its name, image and detail
 * description into the title, image and reduction views.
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
 * 限时折扣单个部件
 */
class FRGoodsSingleItemView @JvmOverloads constructor(
    context: Context, attributeSet: AttributeSet? = null, defStyle: Int = 0
) : ConstraintLayout(context, attributeSet, defStyle) {

    private var limitedItem: StoreOperateResourceCode.LimitedTimeActivityItem? = null
    private lateinit var ivGoods: ImageView
    private lateinit var tvGoodsTitle: TextView
    private lateinit var tvReduction: TextView

    init {
        initView(context)
    }

    fun setData(data: StoreOperateResourceCode.LimitedTimeActivityItem) {
        limitedItem = data
        bindItem(data)
    }

    /**
     * Each field is applied only when non-null. When this view is reused, a missing field keeps
     * the value from the previous item rather than being cleared.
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
        // With attachToRoot true the inflated children become children of this view, and the
        // lookups inside apply find them there.
        LayoutInflater.from(context).inflate(R.layout.layout_frgoods_single_item, this, true)
            .apply {
                ivGoods = findViewById(R.id.iv_goods)
                tvGoodsTitle = findViewById(R.id.tv_title)
                tvReduction = findViewById(R.id.tv_reduction)
            }
    }

}
