/*
 * Holds a nullable VIP type and expiry; Serializable, so an ExtUserInfo holding it can serialize
 * too.
 */
package com.tmall.campus.route.bean

import androidx.annotation.Keep
import java.io.Serializable

@Keep
data class VipInfo(
    val vipType: String?,
    val expireAt: Long?
) : Serializable
