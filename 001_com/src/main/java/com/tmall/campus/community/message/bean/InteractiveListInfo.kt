/*
 * Holds one interactive-list entry, mostly as read-only constructor values; isPraise and the two
 * body properties can change after creation.
 */
package com.tmall.campus.community.message.bean

import androidx.annotation.Keep

@Keep
data class InteractiveListInfo(
    val avatar: String?,
    val nickname: String?,
    val sex: Int?,
    val campus: String?,
    val actionText: String?,
    val highLightText: String?,
    val postImage: String?,
    val postContent: String?,
    val referencePostContent: String?,
    val timeStr: String?,
    val isDelete: Boolean,
    val postId: String?,
    val userId: String?,
    var isPraise: Boolean?,
    val isCommentDelete: Boolean,
    val originComment: CommentWrapperInfo?
) {
    /** 用户“+关注”行为记录 */
    var followedStatus: String? = null

    /** 用户认证状态 */
    var authStatus: String? = null
}
