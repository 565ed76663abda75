/*
 * Post share payload carrying cover, author, post and optional vote details, all nullable.
 */
package com.tmall.campus.route.share

import androidx.annotation.Keep

/**
 * Generated equals compares all ten fields.
 */
@Keep
data class PostShareMessage(
    val coverType: String?,

    val cover: String?,

    val jumpUrl: String?,

    val content: String?,

    val uid: String?,

    val nickname: String?,

    val avatar: String?,

    val postId: String?,

    val postVote: PostVote?,

    /**是否语鉴动态**/
    val voicePost: Boolean?
)
