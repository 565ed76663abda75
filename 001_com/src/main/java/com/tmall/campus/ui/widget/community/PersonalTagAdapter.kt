/*
 * Feeds a RecyclerView one TextView row per tag string. The list lives in the public data field,
 * is replaced wholesale through setData, and each row binds its string into tv_tag.
 */
package com.tmall.campus.ui.widget.community

import android.annotation.SuppressLint
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.tmall.campus.ui.R

/**
 * Title: PersonalTagAdapter
 * Description: 博主标签适配器
 */
class PersonalTagAdapter : RecyclerView.Adapter<PersonalTagAdapter.ViewHolder>() {
    val data = mutableListOf<String>()

    /**
     * Copies the given items into the owned list instead of keeping the caller's list, then
     * requests a full rebind. An empty list clears every row.
     */
    fun setData(data: List<String>) {
        this.data.clear()
        this.data.addAll(data)
        notifyDataSetChanged()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val itemView =
            LayoutInflater.from(parent.context).inflate(R.layout.item_personal_tag, parent, false)
        return ViewHolder(itemView)
    }

    override fun onBindViewHolder(holder: ViewHolder, @SuppressLint("RecyclerView") position: Int) {
        // Needs no bounds check, because position comes from getItemCount, which reads this same
        // list.
        val item = data[position]
        // A blank tag clears the holder's previous text, so a recycled view does not show an
        // old tag.
        if (item.isNotBlank()) {
            holder.tvTag.text = item
        } else {
            holder.tvTag.text = ""
        }
    }

    override fun getItemCount(): Int {
        return data.size
    }

    inner class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val tvTag: TextView = itemView.findViewById(R.id.tv_tag)
    }
}
