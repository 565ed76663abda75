/*
 * Holds a post-attention result as three non-null strings: type, status and havanaId.
 */
package com.tmall.campus.ui.bean

import androidx.annotation.Keep

@Keep
data class PostAttentionResult(
    val type: String,
    val status: String,
    val havanaId: String
)
