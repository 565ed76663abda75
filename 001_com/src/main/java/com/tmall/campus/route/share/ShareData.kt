/*
 * Carries one share's content: constructor fields describe the shared page, mutable extras
 * describe posts and panels, and isValid checks the required fields.
 */
package com.tmall.campus.route.share

import androidx.annotation.Keep
import java.io.Serializable

/**
 * 分享数据
 */
@Keep
data class ShareData(
    val title:String?,
    val description:String?,
    val thumbImageUrl:String?,
    val webpageUrl:String?,
    val token:String?,
    val type:String?, // 具体请看ShareType
    val extraInfo:String?,
    val thumbImage: String? = null,
    val jumpUrl: String? = null,
): Serializable {
    /**
     * Declared in the body, so this data class's equals, hashCode, toString and copy ignore these
     * properties.
     */
    var postId: String? = null
    var postVote: PostVote? = null
    var uid: String? = null
    var nickname: String? = null
    var avatar: String? = null
    var coverType: String? = null
    var panelTitle: String? = null

    fun isValid(): Boolean {
        // Only null or empty strings fail here; whitespace-only strings still pass.
        return !title.isNullOrEmpty() && !description.isNullOrEmpty() && !webpageUrl.isNullOrEmpty() && !token.isNullOrEmpty()
    }
}
