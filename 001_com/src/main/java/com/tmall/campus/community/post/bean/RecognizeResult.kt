/*
 * Holds a recognition outcome: a nullable success flag and gender code.
 */
package com.tmall.campus.community.post.bean

import androidx.annotation.Keep

@Keep
data class RecognizeResult(
    val success: Boolean?,
    val gender: Int?
)
