/*
 * Wraps a single nullable result string returned for an operation.
 */
package com.tmall.campus.community.post.bean

import androidx.annotation.Keep

@Keep
data class PublicOrDeleteResult(
    val result: String?
)
