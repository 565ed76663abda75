/*
 * Bundles the user, post, comment and praise for one praise message; any may be null.
 */
package com.tmall.campus.community.message.bean

import androidx.annotation.Keep
import com.tmall.campus.ui.bean.PostInfo
import com.tmall.campus.ui.bean.PostUserInfo

@Keep
data class PraiseMessageInfo(
    val user: PostUserInfo?,
    val post: PostInfo?,
    val comment: MyCommentInfo?,
    val praise: PraiseInfo?
)
