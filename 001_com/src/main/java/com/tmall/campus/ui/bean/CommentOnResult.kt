/*
 * Ids of a comment, its parent and referenced comment, plus referenced user.
 */
package com.tmall.campus.ui.bean

import androidx.annotation.Keep

@Keep
data class CommentOnResult(
    val commentId: String?,
    val parentCommentId: String?,
    val refCommentId: String?,
    val refUser: PostUserInfo?,
)
