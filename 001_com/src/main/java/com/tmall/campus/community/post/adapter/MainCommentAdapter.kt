/*
 * Header with a single item that shows the main comment of a reply thread, using the post and
 * author ids fixed at construction. Binding a null item leaves the view as it was last bound.
 */
package com.tmall.campus.community.post.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.tmall.campus.community.R
import com.tmall.campus.community.post.ui.CommentItemView
import com.chad.library.adapter4.BaseSingleItemAdapter
import com.tmall.campus.ui.bean.PostInfo

class MainCommentAdapter(val postId: String, val postUserId: String) : BaseSingleItemAdapter<PostInfo.Comment, MainCommentAdapter.VH>() {

    override fun onCreateViewHolder(context: Context, parent: ViewGroup, viewType: Int): VH {
        val view = LayoutInflater.from(context).inflate(R.layout.item_comment_main, parent, false)
        return VH(view)
    }

    override fun onBindViewHolder(holder: VH, item: PostInfo.Comment?) {
        holder.bind(item)
    }

    inner class VH(view: View) : RecyclerView.ViewHolder(view) {
        private val commentItemView = itemView.findViewById<CommentItemView>(R.id.comment_item_view)

        fun bind(item: PostInfo.Comment?) {
            // A null item skips binding, so a reused holder keeps showing the comment it had
            // before.
            item ?: return
            commentItemView.bindData(postId, postUserId, item)
        }
    }
}
