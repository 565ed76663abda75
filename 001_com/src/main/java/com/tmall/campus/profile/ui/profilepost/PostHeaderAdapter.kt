/*
 * Shows a single header row above a profile's post list, using the adapter's one Int item as the
 * post count. onCreateViewHolder inflates the header layout, and VH looks up the count TextView
 * once. onBindViewHolder then shows or hides that view for each bind.
 */
package com.tmall.campus.profile.ui.profilepost

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.tmall.campus.profile.R
import com.chad.library.adapter4.BaseSingleItemAdapter

import lib.base.ui.util.ViewUtil

class PostHeaderAdapter : BaseSingleItemAdapter<Int, PostHeaderAdapter.VH>() {

    override fun onCreateViewHolder(context: Context, parent: ViewGroup, viewType: Int): VH {
        // attachToRoot is false because RecyclerView attaches the item view itself.
        val view = LayoutInflater.from(parent.context).inflate(R.layout.header_profile_post, parent, false)
        return VH(view)
    }

    /**
     * A null, zero or negative item hides the view; for example, 3 shows "3" and 0 hides it.
     */
    override fun onBindViewHolder(holder: VH, item: Int?) {
        // The post count is only shown when there is at least one post
        if (item != null && item > 0) {
            ViewUtil.show(holder.postCountView)
            holder.postCountView.text = item.toString()
        } else {
            ViewUtil.hide(holder.postCountView)
        }
    }

    class VH(view: View) : RecyclerView.ViewHolder(view) {
        val postCountView: TextView = view.findViewById(R.id.tv_post_count)
    }
}
