/*
 * Places one mention of a havanaId in text by start index and length.
 */
package com.tmall.campus.community.message.bean

import androidx.annotation.Keep

@Keep
data class CommentMentionInfo(
    val havanaId:String?,
    val startIndex:Int?,
    val length:Int?
)
