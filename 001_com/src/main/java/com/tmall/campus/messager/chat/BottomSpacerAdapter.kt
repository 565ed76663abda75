/*
 * Shows a blank row whose height can be changed at run time, with a String list whose values are
 * never read. setSpacerHeight stores the height and then adds, removes or refreshes the row at
 * position 0. onBindViewHolder applies the stored height to the row's layout params.
 */
package com.tmall.campus.messager.chat

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import com.tmall.campus.messager.R
import com.chad.library.adapter4.BaseQuickAdapter

/**
 * 底部占位适配器
 */
class BottomSpacerAdapter : BaseQuickAdapter<String, BottomSpacerAdapter.SpacerViewHolder>() {

    /**
     * 占位高度
     */
    @JvmField
    var spacerHeight = 0

    /**
     * If visible and the list is empty, one item is added. If hidden and items exist, position 0
     * is removed. If visible and an item exists, it is rebound so the new height shows. If hidden
     * and the list is empty, only the height is stored.
     */
    fun setSpacerHeight(height: Int, visible: Boolean = true) {
        spacerHeight = height
        if (visible && itemCount == 0) {
            add("")
        } else if (!visible && itemCount > 0) {
            removeAt(0)
        } else if (visible && itemCount > 0) {
            notifyItemChanged(0)
        }
    }

    override fun onCreateViewHolder(
        context: Context,
        parent: ViewGroup,
        viewType: Int
    ): SpacerViewHolder {
        val view = LayoutInflater.from(parent.context)
            .inflate(R.layout.item_chat_bottom_spacer, parent, false)
        return SpacerViewHolder(view)
    }

    /**
     * The item value is ignored, so every row takes the adapter's current spacerHeight.
     */
    override fun onBindViewHolder(holder: SpacerViewHolder, position: Int, item: String?) {
        holder.bind(spacerHeight)
    }

    /**
     * 占位ViewHolder
     */
    class SpacerViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

        fun bind(height: Int) {
            // The params come from inflating with a parent, and reassigning them after the change
            // makes the view lay out again.
            val layoutParams = itemView.layoutParams
            layoutParams.height = height
            itemView.layoutParams = layoutParams
        }
    }
}
