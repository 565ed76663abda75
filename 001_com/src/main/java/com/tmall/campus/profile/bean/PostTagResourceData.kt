/*
 * Pairs an optional image resource id with optional tag text.
 */
package com.tmall.campus.profile.bean

import androidx.annotation.Keep

@Keep
data class PostTagResourceData(
    val imageRes: Int?,
    val tag: String?
)
