package com.tmall.campus.community.post.ui

/**
 * 删除TopComment事件
 */
data class CommentDeleteEvent(val postId: String?, val commentId: Long, val childCount: Int?)
