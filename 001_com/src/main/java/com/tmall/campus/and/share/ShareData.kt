/*
 * Carries the content of one share, from title to token, and checks that every field is filled in.
 */
package com.tmall.campus.and.share

import androidx.annotation.Keep

@Keep
data class ShareData(
    val title: String?,                 //分享标题
    val description: String?,           //分享描述
    val thumbImage: String?,            //预览图url
    val webpageUrl: String?,
    val token: String?
) {
    fun isValid(): Boolean {
        // Any null or empty field makes the result false, but a field holding only spaces still
        // passes.
        return !title.isNullOrEmpty() &&
                !description.isNullOrEmpty() &&
                !thumbImage.isNullOrEmpty() &&
                !webpageUrl.isNullOrEmpty() &&
                !token.isNullOrEmpty()
    }
}
