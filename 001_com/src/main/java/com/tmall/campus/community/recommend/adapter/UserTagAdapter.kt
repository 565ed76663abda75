/*
 * Shows a list of strings as RecyclerView rows, one string per inflated item_user_tag view.
 * setData replaces the whole list and redraws every row.
 */
package com.tmall.campus.community.recommend.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.tmall.campus.community.R

class UserTagAdapter : RecyclerView.Adapter<UserTagAdapter.ViewHolder>() {
    /**
     * The list is public and mutable; edits made to it directly, rather than through setData,
     * notify no observers.
     */
    val data = mutableListOf<String>()

    fun setData(data: List<String>) {
        // The entries are copied into the adapter's own list, so later changes to the caller's
        // list do not reach the adapter.
        this.data.clear()
        this.data.addAll(data)
        notifyDataSetChanged()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.item_user_tag, parent, false)
        return ViewHolder(view)
    }

    override fun onBindViewHolder(viewholder: ViewHolder, position: Int) {
        viewholder.bindData(data[position])
    }

    override fun getItemCount(): Int {
        return data.size
    }

    inner class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        /**
         * If the layout root is not a TextView, the safe cast gives null and the row keeps its old
         * content.
         */
        fun bindData(item: String) {
            (itemView as? TextView)?.text = item
        }

    }

}
