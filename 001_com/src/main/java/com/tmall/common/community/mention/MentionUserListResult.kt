/*
 * Wraps a possibly null user list, with a total count that defaults to zero.
 */
package com.tmall.common.community.mention

import androidx.annotation.Keep

@Keep
data class MentionUserListResult(
    val users: List<MentionUserInfo>?,
    val total: Int = 0
)
