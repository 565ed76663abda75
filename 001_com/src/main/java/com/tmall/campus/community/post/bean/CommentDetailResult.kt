/*
 * Pairs a parent comment with its child comment list; either may be null.
 */
package com.tmall.campus.community.post.bean

import androidx.annotation.Keep
import com.tmall.campus.ui.bean.PostInfo

@Keep
data class CommentDetailResult(
    val parentComment: PostInfo.Comment?,
    val childCommentList: List<PostInfo.Comment>?
)
