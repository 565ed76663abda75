/*
 * Holds the reply of getProfileKeys as two nullable lists of profile items, each item having only
 * nullable string fields.
 */
package com.tmall.campus.user.biz

import androidx.annotation.Keep

@Keep
data class ProfileKeysInfo(
    val profileItemList: List<ProfileItemInfo>?,
    val otherProfileItemList: List<ProfileItemInfo>?,
) {
    @Keep
    data class ProfileItemInfo(
        val profileId: String?,
        val profileKey: String?,
        val profileValue: String?,
        val profileName: String?
    )
}
