/*
 * Wraps a single non-null result string describing a post-attention status.
 */
package com.tmall.campus.ui.bean

import androidx.annotation.Keep

@Keep
data class PostAttentionStatus(
    val result: String
)
