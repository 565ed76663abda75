/*
 * Called with a post id to add one to that post's comment count in the fragment's adapter and
 * redraw only that row.
 */
package com.tmall.campus.community.community.ui

import android.os.Bundle

/**
 * 评论数自增回调
 */
internal class CommentCountUpdater(private val fragment: LBSPostFragment) : (String) -> Unit {
    override fun invoke(postId: String) {
        val adapter = fragment.postAdapter
        adapter.getPostInfoById(postId)?.let { info ->
            val postIndex = adapter.itemIndexOfFirst(info)
            if (postIndex == -1) {
                return@let
            }
            adapter.items[postIndex].commentCount =
                ((info.commentCount?.toLongOrNull() ?: 0L) + 1).toString()
            adapter.notifyItemChanged(postIndex, Bundle().apply {
                putString(
                    "key_comment",
                    adapter.items[postIndex].commentCount
                )
            })
        }
    }
}
