/*
 * Holds a member code with its validity window, pictures and payment channel entries; @Keep stops
 * shrinkers from renaming or removing these classes.
 */
package com.tmall.campus.members.code

import androidx.annotation.Keep

@Keep
data class MemberInfo(
    val memberCode: String?, val freshTime: Long,
    val guidePic: String?, var generateTime: Long,
    var activityPic: ActivityPic?,
    val payChannelActivityList: List<PayChannelInfo>?
) {

  /**
   * Both times count in milliseconds; generateTime 1000 with freshTime 500 expires once the clock
   * passes 1500.
   */
  fun isExpire() = generateTime + freshTime < System.currentTimeMillis()

  @Keep
  data class ActivityPic(val url: String?, val width: Int?, val height: Int?)

  @Keep
  data class PayChannelInfo(val icon: String?, val name: String?,
                            val desc: String?, val jumpFailTip: String?,
                            val jumpUrl: String?, val jumpTip: String?
  )

}
