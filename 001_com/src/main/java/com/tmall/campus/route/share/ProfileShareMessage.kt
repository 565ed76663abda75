/*
 * Holds the title, description, cover and link of a profile share.
 */
package com.tmall.campus.route.share

import androidx.annotation.Keep

@Keep
data class ProfileShareMessage(
    val title: String?,
    val desc: String?,
    val cover: String?,
    val jumpUrl: String?,
)
