/*
 * Increments the listed comment count of the post with the given id and redraws that row; ids not
 * found in the adapter are ignored.
 */
package com.tmall.campus.community.topic.detail

import android.os.Bundle
import com.tmall.campus.ui.bean.PostInfo

class TopicDetailPostCommentCountUpdater(
    private val fragment: TopicDetailPostFragment
) : (String) -> Unit {
    override fun invoke(postId: String) {
        val adapter = fragment.postAdapter
        val postInfo: PostInfo = adapter.getPostInfoById(postId) ?: return
        val index: Int = adapter.itemIndexOfFirst(postInfo)
        if (index == -1) {
            return
        }
        // A null or non-numeric count is read as 0, so "7" becomes "8" and null becomes "1".
        adapter.items[index].commentCount =
            ((postInfo.commentCount?.toLongOrNull() ?: 0L) + 1).toString()
        adapter.notifyItemChanged(index, Bundle().apply {
            putString("key_comment", adapter.items[index].commentCount)
        })
    }
}
