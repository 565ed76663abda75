/*
 * Immutable card share payload whose fields are all nullable strings.
 */
package com.tmall.campus.route.share

import androidx.annotation.Keep

@Keep
data class CardShareMessage(
    val name: String?,

    val count: String?,

    val action: String?,

    val jumpUrl: String?,

    val icon: String?
)
