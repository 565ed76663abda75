/*
 * Shows one full-reduction activity item: its goods image, its title and a reduction description,
 * all taken from a LimitedTimeActivityItem. initView inflates the layout and finds the three child
 * views during construction. setData stores the item and passes it on to updateView. The item has
 * no click handling.
 */
package com.tmall.campus.home.store.retail.paidmember

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import com.tmall.campus.home.R
import com.tmall.campus.home.store.StoreOperateResourceCode
import com.tmall.campus.imageloader.load

class FullReductionItemView @JvmOverloads constructor(
    context: Context,
    attributeSet: AttributeSet? = null,
    defStyle: Int = 0
): ConstraintLayout(context, attributeSet, defStyle) {

    private lateinit var ivGoods: ImageView
    private lateinit var tvGoodsTitle: TextView
    private lateinit var tvReduction: TextView

    private var data: StoreOperateResourceCode.LimitedTimeActivityItem? = null

    fun setData(data: StoreOperateResourceCode.LimitedTimeActivityItem) {
        this.data = data
        updateView(data)
    }

    init {
        initView(context)
    }

    private fun initView(context: Context) {
        val view = LayoutInflater.from(context).inflate(R.layout.item_full_reduction, this, true)
        ivGoods = view.findViewById(R.id.iv_goods)
        tvGoodsTitle = view.findViewById(R.id.tv_title)
        tvReduction = view.findViewById(R.id.tv_reduction)
    }

    /**
     * Public, so callers can refresh the views without going through setData, but then the stored
     * item is not changed.
     */
    fun updateView(data: StoreOperateResourceCode.LimitedTimeActivityItem) {
        // Each field is written only when non-null; a null name, image or description leaves
        // whatever the view showed before, for example an earlier item's title.
        if (null != data.name) {
            tvGoodsTitle.text = data.name
        }

        data.img?.let {
            ivGoods.load(it)
        }

        data.detailDesc?.let {
            tvReduction.text = it
        }
    }
}
