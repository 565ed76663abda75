/*
 * Shows a flat list of comments, each bound with the post and author ids given at construction.
 * Delete removes the first top-level item with a matching id, and insert always adds the new
 * comment at the top. Neither method looks inside an item's child comments.
 */
package com.tmall.campus.community.post.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.tmall.campus.community.R
import com.tmall.campus.community.post.ui.CommentItemView
import com.chad.library.adapter4.BaseQuickAdapter
import com.tmall.campus.ui.bean.PostInfo
import com.tmall.campus.ui.visible

class CommentDetailsAdapter(private val postId: String, private val postUserId: String) : BaseQuickAdapter<PostInfo.Comment, CommentDetailsAdapter.CommentHolder>() {

    fun deleteCommentById(commentId: String) {
        // Only top-level ids are searched; an id that is not found leaves the list unchanged.
        val mainIndex = items.indexOfFirst { it?.id == commentId }
        if (mainIndex >= 0) removeAt(mainIndex)
    }

    fun insertComment(newComment: PostInfo.Comment) {
        // New comments always go first, whatever their parentId.
        add(0, newComment)
    }

    override fun onCreateViewHolder(context: Context, parent: ViewGroup, viewType: Int): CommentHolder {
        val view = LayoutInflater.from(context).inflate(R.layout.item_comment_details, parent, false)
        return CommentHolder(view)
    }

    override fun onBindViewHolder(holder: CommentHolder, position: Int, item: PostInfo.Comment?) {
        item?.let { holder.bindData(it) }
    }

    inner class CommentHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

        private val commentItemView = itemView.findViewById<CommentItemView>(R.id.comment_item_view)

        fun bindData(item: PostInfo.Comment) {
            // Made visible on every bind, so the row shows even if the layout or an earlier bind
            // had hidden the view.
            commentItemView.visible()
            commentItemView.bindData(postId, postUserId, item)
        }
    }
}
