/*
 * Header with a single item that shows a post's comment count above the comment list. The count
 * text is hidden when it is missing, blank or exactly "0", and otherwise shown as it stands.
 */
package com.tmall.campus.community.post.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.tmall.campus.community.R
import com.chad.library.adapter4.BaseSingleItemAdapter
import com.tmall.campus.ui.bean.PostInfo
import com.tmall.campus.ui.gone
import com.tmall.campus.ui.visible

class CommentNumAdapter : BaseSingleItemAdapter<PostInfo, CommentNumAdapter.ViewHolder>() {

    override fun onCreateViewHolder(context: Context, parent: ViewGroup, viewType: Int): ViewHolder {
        val view = LayoutInflater.from(context).inflate(R.layout.header_comment_count, parent, false)
        return ViewHolder(view)
    }

    override fun onBindViewHolder(holder: ViewHolder, item: PostInfo?) {
        item?.let { holder.bindData(it) }
    }

    inner class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

        private val tvCommentNum: TextView = itemView.findViewById(R.id.tv_comment_count)

        fun bindData(item: PostInfo) {
            // The match is on text, so "0" hides the count while "12" shows as 12 and "00" still
            // shows.
            if (item.commentCount.isNullOrBlank() || item.commentCount == "0") {
                tvCommentNum.gone()
            } else {
                // Visibility is set again in both branches so a recycled header does not keep its
                // earlier state.
                tvCommentNum.visible()
                tvCommentNum.text = item.commentCount
            }
        }
    }
}
