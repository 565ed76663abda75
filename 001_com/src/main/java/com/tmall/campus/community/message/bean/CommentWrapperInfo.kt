package com.tmall.campus.community.message.bean

import androidx.annotation.Keep
import com.tmall.campus.ui.bean.PostInfo
import com.tmall.campus.ui.bean.PostUserInfo

/**
 * 评论
 */
@Keep
data class CommentWrapperInfo(
    val user: PostUserInfo?,
    val post: PostInfo?,
    val myComment: MyCommentInfo?,
    val receiveComment: ReceiveCommentInfo?,
    val refUser: PostUserInfo?
)
