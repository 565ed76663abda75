/*
 * RecyclerView adapter that keeps its items in a mutable list. Subclasses create and bind the item
 * views. Each mutation method edits the list, then fires the matching notify call. The
 * getRealCount and getRealPosition hooks let a subclass report an itemCount different from the
 * list size and map adapter positions back to list indexes.
 */
package com.tmall.campus.ui.base

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView

abstract class BaseBannerAdapter<T> : RecyclerView.Adapter<BaseBannerAdapter<T>.ViewHolder>() {

    /**
     * Uses this list to calculate size.
     */
    val data = mutableListOf<T>()

    abstract fun bindData(itemView: View, data: T, viewType: Int, position: Int)

    abstract fun getItemView(inflater: LayoutInflater, parent: ViewGroup, viewType: Int): View

    fun setData(data: List<T>) {
        this.data.clear()
        this.data.addAll(data)
        notifyDataSetChanged()
    }

    /**
     * 更新数据
     */
    fun updateData(data: T, index: Int) {
        // An index at or past the end is ignored.
        if (this.data.size <= index) {
            return
        }
        this.data[index] = data
        notifyItemChanged(index)
    }

    fun addData(data: T) {
        val index = this.data.size
        this.data.add(data)
        notifyItemRangeInserted(index, 1)
    }

    fun addData(data: List<T>) {
        val start = this.data.size
        // An empty list takes the full setData refresh instead of a range insert.
        if (start == 0) {
            setData(data)
        } else {
            this.data.addAll(data)
            notifyItemRangeInserted(start, data.size)
        }
    }

    fun removeDataAt(index: Int) {
        if (index < 0 || index >= this.data.size) {
            return
        }
        data.removeAt(index)
        notifyItemRemoved(index)
        // The items after the removed one shift down, so they are rebound. For example, removing
        // index 1 from 5 items leaves 4 and marks positions 1 through 3 changed.
        notifyItemRangeChanged(index, this.data.size - index)
    }

    open fun getRealCount(): Int {
        return itemCount
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val itemView = getItemView(LayoutInflater.from(parent.context), parent, viewType)
        return ViewHolder(itemView)
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        holder.bindData(position, getItemViewType(position))
    }

    override fun getItemCount(): Int = data.size

    open fun getRealPosition(position: Int): Int {
        return position
    }

    inner class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {


        fun bindData(position: Int, viewType: Int) {
            // Both counts default to the list size, so positions map directly. The mapping applies
            // only when a subclass makes getRealCount differ from itemCount.
            if (getRealCount() == itemCount) {
                bindData(itemView, data[position], viewType, position)
            } else {
                bindData(itemView, data[getRealPosition(position)], viewType, position)
            }
        }
    }
}
