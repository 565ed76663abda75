/*
 * Shows one store's promotion as a title above a horizontal list that cannot scroll. setData sets
 * the title, sends taps on the whole block to defaultUrl, and maps the promotion into
 * StoreOperateAdapter items. Taps on the block and on list items both go to
 * onStoreOperateItemClick. The mapper's hasRecyclerItems result chooses the item spacing.
 */
package com.tmall.campus.ui.widget

import android.content.Context
import android.graphics.Rect
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.tmall.campus.ui.R
import com.tmall.campus.ui.bean.StoreOperateResourceCode
import app.shared.core.ui.clickWithTrigger
import app.shared.core.ui.store.StoreRecyclerItemMapper
import app.shared.core.util.DimensionUtils

class StoreOperateView : ConstraintLayout {
    private lateinit var tvTitle: TextView
    private lateinit var rvStoreOperate: RecyclerView
    private var adapter: StoreOperateAdapter? = null
    private lateinit var clStorePromotion: ConstraintLayout

    /**
     * setData sets this and the item decoration reads it when it computes offsets. When it is
     * false, items get extra left and bottom insets.
     */
    private var isRecyclerItemsPresent = false

    private val storeRecyclerItemMapper: StoreRecyclerItemMapper by lazy {
        StoreRecyclerItemMapper()
    }

    var onStoreOperateItemClick: ((String) -> Unit)? = null

    constructor(context: Context) : this(context, null)
    constructor(context: Context, attrs: AttributeSet?) : this(context, attrs, 0)
    constructor(context: Context, attrs: AttributeSet?, defStyle: Int) : super(context, attrs, defStyle) {
        initView(context)
    }

    fun setData(storePromotion: StoreOperateResourceCode.StorePromotion) {
        // A null storeName leaves the current title unchanged.
        storePromotion.storeName?.let {
            tvTitle.text = it
        }
        // Block taps open this promotion's defaultUrl through onStoreOperateItemClick. A null URL
        // or listener makes taps do nothing.
        clStorePromotion.clickWithTrigger {
            storePromotion.defaultUrl?.let { onStoreOperateItemClick?.invoke(it) }
        }
        val result = storeRecyclerItemMapper.map(storePromotion)
        // This is stored before the adapter gets the items, so the decoration reads a value that
        // matches them.
        isRecyclerItemsPresent = storeRecyclerItemMapper.hasRecyclerItems(result)
        adapter?.setItems(result)
        // The current listener is copied here, so setting onStoreOperateItemClick after setData
        // has no effect on list items until setData runs again.
        adapter?.onItemClickListener = onStoreOperateItemClick
    }

    private fun initView(context: Context) {
        val itemView = LayoutInflater.from(context).inflate(R.layout.view_store_operate, this, true)
        clStorePromotion = itemView.findViewById(R.id.cl_store_promotion)
        tvTitle = itemView.findViewById(R.id.tv_store_title)
        rvStoreOperate = itemView.findViewById(R.id.rv_store_operate)
        initRecyclerView()
    }

    private fun initRecyclerView() {
        adapter = StoreOperateAdapter()
        rvStoreOperate.layoutManager =
            object : LinearLayoutManager(rvStoreOperate.context, LinearLayoutManager.HORIZONTAL, false) {
                // Horizontal scrolling is turned off, so the row stays in place when dragged
                // sideways.
                override fun canScrollHorizontally(): Boolean = false
            }
        rvStoreOperate.adapter = adapter
        rvStoreOperate.addItemDecoration(object : RecyclerView.ItemDecoration() {
            override fun getItemOffsets(
                outRect: Rect,
                view: View,
                parent: RecyclerView,
                state: RecyclerView.State,
            ) {
                super.getItemOffsets(outRect, view, parent, state)
                val pos = parent.getChildAdapterPosition(view)
                // With no recycler items, the first item gets a 12dp left inset and every item
                // gets a 12dp bottom inset.
                if (!isRecyclerItemsPresent) {
                    if (pos == 0) {
                        outRect.left = DimensionUtils.getDimension(R.dimen.dp_12).toInt()
                    }
                    outRect.right = DimensionUtils.getDimension(R.dimen.dp_12).toInt()
                    outRect.bottom = DimensionUtils.getDimension(R.dimen.dp_12).toInt()
                }
                // Every item gets a 12dp right inset whatever isRecyclerItemsPresent holds.
                outRect.right = DimensionUtils.getDimension(R.dimen.dp_12).toInt()
            }
        })
    }
}
