/*
 * Sends a comment to the server. Its completion callback increments the matching post's comment
 * count in the adapter and notifies that item with a payload.
 */
package com.tmall.campus.profile.ui.profilepost

import android.os.Bundle
import com.tmall.campus.ui.bean.PostInfo

/**
 * 为post发送评论
 */
@JvmSynthetic
internal suspend fun ProfilePostFragment.sendCommentOnPost(
    postId: String,
    text: String,
    voiceFilePath: String?,
) {
    ProfilePostUtils.commentOnPostToServer(postId, text, voiceFilePath) {
        val data = profilePostAdapter.getPostInfoById(postId)
        // If no post in the adapter matches postId, nothing is updated.
        if (data != null) {
            val pos = profilePostAdapter.itemIndexOfFirst(data)
            val postInfo = profilePostAdapter.items[pos] as PostInfo
            // A null or non-numeric count starts from 0, so "12" becomes "13" and null becomes
            // "1".
            val count = data.commentCount?.toLongOrNull() ?: 0L
            postInfo.commentCount = (count + 1).toString()
            // The new count goes in a Bundle payload under key_comment.
            profilePostAdapter.notifyItemChanged(pos,
                Bundle().also { b ->
                    (profilePostAdapter.items[pos] as PostInfo).let { p ->
                        b.putString("key_comment", p.commentCount)
                    }
                }
            )
        }
    }

}
