/*
 * Pairs a link and its title with a nullable startIndex-and-length span.
 */
package com.tmall.campus.community.post.bean

import androidx.annotation.Keep

@Keep
data class LinkRequest(
    val link: String?,
    val linkTitle: String?,
    val startIndex: Int?,
    val length: Int?
)
