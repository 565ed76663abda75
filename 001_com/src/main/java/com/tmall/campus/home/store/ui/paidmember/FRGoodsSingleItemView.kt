/*
 * Shows one limited-time activity goods entry as an image, a title and a reduction text, inflated
 * once into this ConstraintLayout during construction. Callers pass an item to setData, which
 * stores it and copies its non-null name, image and detail description into the three child views.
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

class FRGoodsSingleItemView @JvmOverloads constructor(
    context: Context, attributeSet: AttributeSet? = null, defStyle: Int = 0
) : ConstraintLayout(context, attributeSet, defStyle) {

    private var item: StoreOperateResourceCode.LimitedTimeActivityItem? = null

    /**
     * All three are filled by initView from the init block, which runs before any caller can reach
     * setData, so binding never sees them uninitialized.
     */
    private lateinit var ivGoods: ImageView
    private lateinit var tvGoodsTitle: TextView
    private lateinit var tvReduction: TextView

    init {
        initView(context)
    }

    private fun initView(context: Context) {
        val rootView = LayoutInflater.from(context)
            .inflate(R.layout.layout_frgoods_single_item, this, true)
        ivGoods = rootView.findViewById(R.id.iv_goods)
        tvGoodsTitle = rootView.findViewById(R.id.tv_title)
        tvReduction = rootView.findViewById(R.id.tv_reduction)
    }

    fun setData(data: StoreOperateResourceCode.LimitedTimeActivityItem) {
        this.item = data
        bindItem(data)
    }

    private fun bindItem(item: StoreOperateResourceCode.LimitedTimeActivityItem) {
        // Each field is applied only when non-null, so a reused view keeps the previous item's
        // title, image or reduction text wherever the new item has null.
        item.name?.run {
            tvGoodsTitle.text = this
        }
        item.img?.run {
            ImageLoader.loadTargetReduce(ivGoods, this)
        }
        item.detailDesc?.run {
            tvReduction.text = this
        }
    }
}
