/*
 * Shows categories as a RecyclerView list with one selectable item and drag reordering. The
 * adapter holds the selected index, and setting it refreshes only the old and new rows. Binding
 * draws a ring on the row whose position equals that index, styled by categoryType. Drag moves
 * rebuild the item list in the new order and notify the move.
 */
package com.tmall.campus.bill.manual.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.chad.library.adapter4.dragswipe.listener.DragAndSwipeDataCallback
import com.tmall.campus.R
import com.tmall.campus.bill.bean.AccountCategory
import com.chad.library.adapter4.BaseQuickAdapter

class CategoryAdapter :
    BaseQuickAdapter<AccountCategory.CategoryItem, CategoryAdapter.VH>(), DragAndSwipeDataCallback {

    /**
     * 当前选中的分类下标（-1 表示未选中）。
     * 设置选中位置时，自动刷新相关 item 的选中状态。
     */
    var selectedPosition: Int = -1
        set(value) {
            val oldPos = field
            field = value
            // The index checks skip -1 and out-of-range values. For example, going from 2 to 5
            // refreshes rows 2 and 5, while going from -1 to 3 refreshes only row 3.
            if (oldPos in items.indices) notifyItemChanged(oldPos)
            if (value in items.indices) notifyItemChanged(value)
        }

    /**
     * Any value other than "expense" picks the income ring style at bind time; changing this value
     * does not rebind rows by itself.
     */
    var categoryType: String = "expense"

    class VH(view: View) : RecyclerView.ViewHolder(view) {
        val ivIcon: ImageView = view.findViewById(R.id.iv_category_icon)
        val tvName: TextView = view.findViewById(R.id.tv_category_name)
        val viewRing: View = view.findViewById(R.id.view_selected_ring)
    }

    override fun onCreateViewHolder(context: Context, parent: ViewGroup, viewType: Int): VH {
        return VH(
            LayoutInflater.from(context).inflate(R.layout.item_bill_category, parent, false)
        )
    }

    override fun onBindViewHolder(holder: VH, position: Int, item: AccountCategory.CategoryItem?) {
        if (item == null) return

        if (item.icon.isNotEmpty()) {
            Glide.with(holder.ivIcon.context).load(item.icon).into(holder.ivIcon)
        }
        holder.tvName.text = item.categoryName

        // Selection matches by position, not by item, so dataMove shifts selectedPosition
        // to keep the ring on the selected item after a drag.
        val isSelected = position == selectedPosition
        holder.viewRing.visibility = if (isSelected) View.VISIBLE else View.GONE
        if (isSelected) {
            val drawableRes = if (categoryType == "expense")
                R.drawable.bg_category_selected else R.drawable.bg_category_income_selected
            holder.viewRing.setBackgroundResource(drawableRes)
        }
    }

    // ─── DragAndSwipeDataCallback（拖拽排序） ────────────────────────────────

    override fun dataMove(fromPosition: Int, toPosition: Int) {
        // Positions outside the list are ignored.
        if (fromPosition !in items.indices || toPosition !in items.indices) return
        val newList = items.toMutableList()
        // removeAt then add at toPosition, e.g. moving 0 to 2 in [A, B, C] gives [B, C, A].
        newList.add(toPosition, newList.removeAt(fromPosition))
        items = newList
        notifyItemMoved(fromPosition, toPosition)
        val sel = selectedPosition
        val newSel = when {
            sel == fromPosition -> toPosition
            fromPosition < toPosition && sel in (fromPosition + 1)..toPosition -> sel - 1
            toPosition < fromPosition && sel in toPosition until fromPosition -> sel + 1
            else -> sel
        }
        if (newSel != sel) selectedPosition = newSel
    }

    override fun dataRemoveAt(position: Int) {
        // 空实现
    }
}
