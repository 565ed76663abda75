/*
 * Holds one nullable result string, with members kept by @Keep.
 */
package com.tmall.campus.profile.bean

import androidx.annotation.Keep

@Keep
data class ProfilePublicOrDeleteResult(
    val result: String?
)
