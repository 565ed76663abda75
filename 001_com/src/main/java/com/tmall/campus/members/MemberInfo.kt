/*
 * Cached member state with guide and activity pictures, plus an expiry check against the device
 * clock.
 */
package com.tmall.campus.members

import androidx.annotation.Keep

// 会员态缓存信息
@Keep
data class MemberInfo(
    val memberCode: String?,
    val freshTime: Long,
    val guidePic: String?,
    var generateTime: Long,
    var activityPic: ActivityPic?,
) {
    fun isExpire(): Boolean {
        // Example: generateTime 1000 with freshTime 500 counts as expired once the clock passes
        // 1500.
        return (generateTime + freshTime < System.currentTimeMillis())
    }

    @Keep
    data class ActivityPic(
        val url: String?,
        val width: Int?,
        val height: Int?,
    )
}
