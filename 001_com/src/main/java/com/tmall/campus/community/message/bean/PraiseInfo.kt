/*
 * Records a praise's id, bizId, bizType and praiseTime, all nullable.
 */
package com.tmall.campus.community.message.bean

import androidx.annotation.Keep

@Keep
data class PraiseInfo(
    val id: String?,
    val bizId: String?,
    val bizType: String?,
    val praiseTime: String?
)
