/*
 * A one-row adapter whose single footer item forwards taps to onFooterClick.
 */
package com.tmall.common.community

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView

/**
 * 详情页列表底部的单个 footer item，只响应点击。
 */
class PostViewDetailFooterAdapter : RecyclerView.Adapter<PostViewDetailFooterAdapter.ViewHolder>() {

    /**
     * The callback is read at click time rather than at bind time, so assigning it after the row
     * is bound still takes effect. While it is null, taps do nothing.
     */
    var onFooterClick: (() -> Unit)? = null

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view = LayoutInflater.from(parent.context)
            .inflate(R.layout.item_post_view_detail_footer, parent, false)
        return ViewHolder(view)
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        holder.itemView.setOnClickListener {
            onFooterClick?.invoke()
        }
    }

    /**
     * The count is always one, whether or not onFooterClick is set.
     */
    override fun getItemCount(): Int = 1

    class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView)
}
