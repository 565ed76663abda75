/*
 * Carries a comment id and its new praised or unpraised state.
 */
package com.tmall.campus.community.post.ui

data class CommentPraiseEvent (val commentId: String, val isPraise: Boolean)
