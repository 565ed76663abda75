/*
 * Holds one user's profile, social-auth type, follow status and VIP data as a Serializable record;
 * uid, labels, followedStatus, bizId and vipInfo can be reassigned.
 */
package com.tmall.campus.route.bean

import androidx.annotation.Keep
import java.io.Serializable

@Keep
data class ExtUserInfo(
    var uid:String?,
    val nickname:String?,
    val avatar:String?,
    val sex:String?,
    val campus:String?,
    val introduction: String?,
    var labels:List<String>?,
    val socialAuthType:String?,
    var followedStatus:String?,
    var bizId:String?,
    var vipInfo: VipInfo?
):Serializable {
    /**
     * Returns false when socialAuthType is null, empty or only whitespace.
     */
    fun isSocial(): Boolean = !socialAuthType.isNullOrBlank()
}
