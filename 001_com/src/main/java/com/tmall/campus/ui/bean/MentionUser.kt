/*
 * Serializable record of one mention in a text: an optional havanaId plus the span's start offset
 * and length.
 */
package com.tmall.campus.ui.bean

import androidx.annotation.Keep
import java.io.Serializable

@Keep
data class MentionUser(
    // 用户 havanaId，允许为空
    val havanaId: String?,
    // 起始位置
    val startIndex: Int = 0,
    // 长度
    val length: Int = 0
): Serializable
