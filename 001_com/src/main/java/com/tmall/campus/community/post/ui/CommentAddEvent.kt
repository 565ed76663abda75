package com.tmall.campus.community.post.ui

import com.tmall.campus.ui.bean.PostInfo
import com.tmall.campus.ui.bean.PostUserInfo

/**
 * 添加评论事件，可能是一级评论，也可能是二级评论
 */
data class CommentAddEvent(
    val parentCommentId: String?,
    val refCommentId: String?,
    val refUser: PostUserInfo?,
    val commentId: String,
    val content: String,
    val audioMediaInfo: PostInfo.AudioMediaInfo? = null,
)
