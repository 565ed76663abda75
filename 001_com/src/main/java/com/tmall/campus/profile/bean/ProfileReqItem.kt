/*
 * Pairs one nullable profile key with one nullable value.
 */
package com.tmall.campus.profile.bean

import androidx.annotation.Keep

@Keep
data class ProfileReqItem(
    val profileKey: String?,
    val profileValue: String?
)
