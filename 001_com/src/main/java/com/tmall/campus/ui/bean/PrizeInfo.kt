/*
 * Describes one prize and its record; every field is nullable, so callers must handle missing
 * values.
 */
package com.tmall.campus.ui.bean

import androidx.annotation.Keep

@Keep
data class PrizeInfo(
    val prizeId: String?, // 100000060
    val prizeName: String?, // 40积分
    val prizeImage: String?,
    val prizeDescription: String?,
    val prizeType: String?, // CUSTOM
    val buttonJumpUrl: String?,
    val recordId: String?,
    val recordStatus: String?
)
