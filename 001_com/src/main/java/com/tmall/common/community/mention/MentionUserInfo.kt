/*
 * One mentionable user's display fields, plus a mutable isChecked flag that the adapter reads when
 * binding.
 */
package com.tmall.common.community.mention

import androidx.annotation.Keep

@Keep
data class MentionUserInfo(
    val havanaId: String?,
    val nickName: String?,
    val avatar: String?,
    val description: String?,
    var isChecked: Boolean = false
)
