/*
 * Shows one full-reduction goods entry as an image, a title and a reduction text, inflated from
 * item_full_reduction when the view is constructed. setData stores the item and copies its
 * non-null name, image and detail description into the child views; nothing else reads the stored
 * item here.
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

class FullReductionItemView @JvmOverloads constructor(
    context: Context, attributeSet: AttributeSet? = null, defStyle: Int = 0
) : ConstraintLayout(context, attributeSet, defStyle) {

    private var item: StoreOperateResourceCode.LimitedTimeActivityItem? = null

    /**
     * Looked up by id in initView; the layout must contain these ids with matching view types, or
     * the lookup returns null or the assignment fails.
     */
    private lateinit var ivGoods: ImageView
    private lateinit var tvGoodsTitle: TextView
    private lateinit var tvReduction: TextView

    init {
        initView(context)
    }

    private fun initView(context: Context) {
        val rootView = LayoutInflater.from(context)
            .inflate(R.layout.item_full_reduction, this, true)
        ivGoods = rootView.findViewById(R.id.iv_goods)
        tvGoodsTitle = rootView.findViewById(R.id.tv_title)
        tvReduction = rootView.findViewById(R.id.tv_reduction)
    }

    fun setData(data: StoreOperateResourceCode.LimitedTimeActivityItem) {
        this.item = data
        bindItem(data)
    }

    private fun bindItem(item: StoreOperateResourceCode.LimitedTimeActivityItem) {
        // A null field is skipped rather than cleared, so when this view is reused the earlier
        // item's value stays visible for that field.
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
