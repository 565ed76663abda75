/*
 * A share option: optional image resource id and title, plus required channel.
 */
package com.tmall.campus.ui.bean

import androidx.annotation.Keep
import com.tmall.campus.ui.enums.ShareChannalEnum

@Keep
data class ShareResourceCode(
    val imageResId: Int?,
    val title: String?,
    val type: ShareChannalEnum,
)
