/*
 * Keeps a post's comment list, where each row is a top-level comment with at most one reply shown
 * under it and a tappable "more replies" line. The adapter's own methods delete, insert and update
 * praise on comments in place, searching top-level items first and then each item's child list.
 * When a reply changes, the adapter edits the parent's fields and refreshes the parent's whole
 * row. Each holder reads the adapter's postId and postUserId only when it binds.
 */
package com.tmall.campus.community.post.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.tmall.campus.community.R
import com.tmall.campus.community.post.ui.CommentItemView
import com.chad.library.adapter4.BaseQuickAdapter
import com.tmall.campus.ui.bean.PostInfo
import com.tmall.campus.ui.gone
import com.tmall.campus.ui.setOnThrottleClickListener
import com.tmall.campus.ui.util.Resource
import com.tmall.campus.ui.visible

class CommentAdapter: BaseQuickAdapter<PostInfo.Comment, CommentAdapter.CommentHolder>() {

    /**
     * Both ids are read only at bind time, so rows already on screen keep the old values until
     * they are rebound.
     */
    private var postId: String? = null
    private var postUserId:String? = null
    /**
     * Called with the row's top-level comment when its "more replies" text is tapped; while null,
     * taps do nothing.
     */
    var onReplyShowClickListener: ((item: PostInfo.Comment?) -> Unit)? = null

    fun updatePostId(postId: String?) {
        this.postId = postId
    }

    fun updatePostUserId(postUserId: String?) {
        this.postUserId = postUserId
    }

    /**
     * A top-level match is removed and the search ends; a child match only edits the parent's
     * reply list and count, and the loop goes on to the later items.
     */
    fun deleteCommentById(commentId: String) {
        // 遍历所有主评论，查找目标评论并删除
        for (i in items.indices) {
            val mainComment = items.getOrNull(i) ?: continue
            // 命中顶层评论：直接删除
            if (mainComment.id == commentId) {
                removeAt(i)
                return
            }
            // 在子评论列表中查找目标评论
            val childIndex = mainComment.childComment?.indexOfFirst { it?.id == commentId } ?: -1
            // 命中子评论：移除子评论后需同步调整回复数（不小于 0），并通知该位置更新
            if (childIndex >= 0) {
                val parentComment = items[i]
                // The reply is removed from a fresh mutable copy, which then replaces the parent's
                // list.
                parentComment.childComment = parentComment.childComment?.toMutableList()?.apply { removeAt(childIndex) }
                // Clamped at zero: a count of 3 becomes 2, and a missing or 0 count stays 0.
                parentComment.childCommentCount = maxOf(0, (parentComment.childCommentCount ?: 0) - 1)
                notifyItemChanged(i)
            }
        }
    }

    /**
     * 根据 parentId 插入新评论：
     * - 若 parentId 为 0 则为主评论，直接在开头插入
     * - 若 parentId 非 0，则为子评论，查找对应主评论后，在其子评论列表开头插入，并将回复数加一
     */
    fun insertComment(newComment: PostInfo.Comment) {
        // 从主评论 ID，来决定回复的是主评论还是子评论
        val parentId: Long = newComment.parentId?.toLongOrNull() ?: 0L
        // A null, non-numeric or zero parentId makes this a top-level comment; for example "0" or
        // "abc" both take this branch.
        if (parentId == 0L) {
            // 主评论：直接在开头插入（最新的评论）
            add(0, newComment)
            return
        }

        // 查找对应的主评论
        val index = items.indexOfFirst { it?.id == newComment.parentId }.takeIf { it >= 0 } ?: return
        val parentComment = getItem(index) ?: return

        // 更新回复数
        parentComment.childCommentCount = (parentComment.childCommentCount ?: 0) + 1
        val mutableComment = parentComment.childComment?.toMutableList() ?: mutableListOf()
        mutableComment.add(0, newComment)
        parentComment.childComment = mutableComment

        set(index, parentComment)
    }

    fun updateCommentPraiseStatus(commentId: String, isPraise: Boolean) {
        // 遍历所有主评论，查找目标评论并更新点赞状态和数量
        for (i in items.indices) {
            val mainComment = items.getOrNull(i) ?: continue
            // 命中顶层评论：更新点赞状态和数量，并通知更新
            if (mainComment.id == commentId) {
                updateComment(mainComment, isPraise, i)
                return
            }

            // 在子评论列表中查找目标评论并更新点赞状态和数量
            val matchedComment = mainComment.childComment?.find { it?.id == commentId }
            if (matchedComment != null) {
                // A matched reply is updated through its parent's index, so the parent row is
                // refreshed with it.
                updateComment(matchedComment, isPraise, i)
                return
            }
        }
    }

    private fun updateComment(comment: PostInfo.Comment, isPraise: Boolean, index: Int) {
        //判断是否当前状态一致，如果一致则无需更新
        if (isPraise.toString() == comment.isPraise) return
        // 更新点赞状态
        comment.isPraise = isPraise.toString()
        // 更新点赞数
        val praiseCount = comment.praiseCount?.toIntOrNull() ?: 0
        // An unparsable or missing count counts as 0, so praising a comment with "5" gives "6",
        // and with null gives "1".
        comment.praiseCount = (if (isPraise) praiseCount + 1 else praiseCount - 1).toString()
        // 通知更新
        notifyItemChanged(index)
    }

    override fun onCreateViewHolder(context: Context, parent: ViewGroup, viewType: Int): CommentHolder {
        val view = LayoutInflater.from(context).inflate(R.layout.item_comment_list, parent, false)
        return CommentHolder(view)
    }

    override fun onBindViewHolder(holder: CommentHolder, position: Int, item: PostInfo.Comment?) {
        item?.let { holder.bindData(it) }
    }

    inner class CommentHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

        private val commentItemView = itemView.findViewById<CommentItemView>(R.id.comment_item_view)
        private val showMoreTv = itemView.findViewById<TextView>(R.id.show_more_tv)
        private var secondaryCommentItemView = itemView.findViewById<CommentItemView>(R.id.secondary_comment_item_view)

        fun bindData(item: PostInfo.Comment) {
            commentItemView.bindData(postId, postUserId, item)
            // Starts as the full reply count and is reduced by one when a reply is shown inline,
            // so that reply is not counted twice.
            var replyCommentCount = item.childCommentCount ?: 0
            val secondComment = item.childComment?.getOrNull(0)
            if (secondComment != null) {
                secondaryCommentItemView.visible()
                secondaryCommentItemView.bindData(postId, postUserId, secondComment)
                // A count of 3 with a reply in the list shows that reply and offers "more" for the
                // other 2.
                replyCommentCount = (item.childCommentCount ?: 0) - 1
            } else {
                secondaryCommentItemView.gone()
                showMoreTv.gone()
            }

            // When no reply is loaded but the count is 2, the earlier gone() is undone here and
            // the text offers all 2.
            if (replyCommentCount >= 1) {
                showMoreTv.text = Resource.getString(
                    R.string.comment_reply_show_placeholder,
                    replyCommentCount.toString(),
                )
                // Set again on every bind so a recycled holder reports the item it currently
                // shows.
                showMoreTv.setOnThrottleClickListener {
                    onReplyShowClickListener?.invoke(item)
                }
                showMoreTv.visible()
            } else {
                showMoreTv.gone()
            }
        }
    }
}
