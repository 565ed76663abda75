package com.tmall.campus.community.post.bean

import androidx.annotation.Keep
import com.tmall.campus.ui.bean.PostInfo

/**
 * success arrives as a string, not a Boolean; message is a var so callers can overwrite it.
 */
@Keep
data class PublishResult(
    val post: PostInfo?,
    val success: String?,
    val postId: String?,
    val title: String?,
    var message:String?
) {
    /** A failed result carrying only the user-facing tip. */
    constructor(success: String?, errorTip: String?) : this(null, success, null, null, errorTip)
}
