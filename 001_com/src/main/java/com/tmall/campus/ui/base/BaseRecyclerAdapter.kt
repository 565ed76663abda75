/*
 * Keeps a list of items for a RecyclerView and tells the adapter about each change, so subclasses
 * only inflate item views and bind one item to them. Views are created through getItemView.
 * Binding runs through the inner ViewHolder, which looks up the item and calls the abstract
 * bindData. Subclasses that show more rows than the list holds override getRealCount and
 * getRealPosition to map each adapter position back to a list index.
 */
package com.tmall.campus.ui.base

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

/**
 * 数据适配器基类
 *
 */
abstract class BaseRecyclerAdapter<T> : RecyclerView.Adapter<BaseRecyclerAdapter<T>.ViewHolder>() {

    /**
     * Backing list, read directly by ViewHolder; change it through the methods below so the
     * matching notify call fires.
     */
    val data = mutableListOf<T>()

    fun setData(data: List<T>) {
        this.data.clear()
        this.data.addAll(data)
        notifyDataSetChanged()
    }

    fun updateData(item: T, position: Int) {
        // Positions at or past the list size are ignored.
        if (data.size <= position) return
        this.data[position] = item
        notifyItemChanged(position)
    }

    fun addData(item: T) {
        val itemCount = data.size
        data.add(item)
        // The new item lands at the old size; with 3 items it is inserted at index 3.
        notifyItemRangeInserted(itemCount, 1)

    }

    fun addData(list: List<T>) {
        val itemCount = data.size
        // An empty list takes a full reset through setData instead of a range insert.
        if (itemCount == 0) {
            setData(list)
        } else {
            data.addAll(list)
            notifyItemRangeInserted(itemCount, list.size)
        }
    }

    fun removeDataAt(position: Int) {
        if (position < 0 || position >= data.size) {
            return
        }
        data.removeAt(position)
        notifyItemRemoved(position)
        // Rebinds the items after the removed one so the position they receive shifts down; with 5
        // items, removing index 1 leaves 4 and rebinds range (1, 3).
        notifyItemRangeChanged(position, data.size - position)
    }

    /**
     * 获取Item个数
     */
    open fun getRealCount(): Int = itemCount

    override fun getItemCount() = data.size

    /**
     * 定义传入Item的索引值需要对应外部的List的索引值
     */
    open fun getRealPosition(position: Int): Int = position
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BaseRecyclerAdapter<T>.ViewHolder {
        val inflater = LayoutInflater.from(parent.context)
        val itemView = getItemView(inflater, parent, viewType)
        return ViewHolder(itemView)
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        holder.bindData(position, getItemViewType(position))
    }

    /**
     * 无需考虑复用的情况
     *
     * @param inflater
     * @param parent
     * @param viewType
     */
    abstract fun getItemView(inflater: LayoutInflater, parent: ViewGroup, viewType: Int): View

    /**
     * 确认在Item中展示的数据以及相应的事件设定
     *
     * @param itemView 创建的Item视图的
     * @param item 显示的数据
     * @param viewType 见onCreateViewHolder的ViewType
     * @param position Item对应的索引值,使用时候应该与data列表的索引值对应
     */
    abstract fun bindData(itemView: View, item: T, viewType: Int, position: Int)

    open inner class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        fun bindData(position: Int, viewType: Int) {
            // With the default getRealCount, the count equals itemCount and the adapter position
            // indexes data directly; otherwise getRealPosition maps it, while bindData still
            // receives the unmapped adapter position.
            if (getRealCount() == itemCount) {
                bindData(itemView, data[position], viewType, position)
            } else {
                bindData(itemView, data[getRealPosition(position)], viewType, position)
            }
        }
    }
}
