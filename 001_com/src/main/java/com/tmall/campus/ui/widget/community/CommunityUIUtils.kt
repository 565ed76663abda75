/*
 * Formatting helpers for community posts: relative time labels, per-post key strings, an AI switch
 * read from remote config and local preferences, and mm:ss durations. Each function depends only
 * on its arguments, the current time and those two config sources.
 */
package com.tmall.campus.ui.widget.community

import com.tmall.campus.community.post.toHours
import com.tmall.campus.community.post.toMinutes
import com.tmall.campus.configcenter.ConfigUtils
import com.tmall.campus.ui.R
import com.tmall.campus.ui.util.Resource.getString
import com.tmall.campus.utils.DateUtil
import com.tmall.campus.utils.kv.KVPreferences

object CommunityUIUtils {
    const val TIME_FORMAT_1 = "yyyy-MM-dd"
    const val TIME_FORMAT_2 = "HH:mm"
    const val TIME_FORMAT_3 = "MM-dd"
    /**
     * Millisecond thresholds held as Int; resolveTime compares its Long span against them.
     */
    const val FIVE_MINUTE_MILLIS = 1000 * 60 * 5  // 5分
    const val ONE_HOUR_MILLIS = 1000 * 60 * 60      // 1小时
    const val TWENTYFOUR_HOURS_MILLIS = 1000 * 60 * 60 * 24    // 24小时

    const val KEY_POST_ID = "post_id_"
    const val KEY_POST_VOICE = "post_voice_"
    const val KEY_AI_SWITCH_ORANGE = "enable_post_ai"
    const val KEY_AI_SWITCH = "ai_switch_server"

    /**
     * 处理时间显示
     *
     */
    fun resolveTime(timeStamp: Long?): String? {
        return try {
            // A null timestamp gives an empty string, while any exception gives null.
            timeStamp ?: return ""
            // The span is negative for future timestamps; those miss all three relative ranges and
            // fall to the yesterday check or MM-dd.
            val span = System.currentTimeMillis() - timeStamp
            when {
                // 今年
                DateUtil.isThisYear(timeStamp) -> {
                    when {
                        // Example: a post 10 minutes old has a span of 600000, which lies in
                        // [300000, 3600000), so the minutes-ago string is used.
                        span in 0 until FIVE_MINUTE_MILLIS -> getString(R.string.comment_time_just_now)// 五分钟内
                        span in FIVE_MINUTE_MILLIS until ONE_HOUR_MILLIS -> getString(
                            R.string.comment_time_several_minutes_ago, toMinutes(span)
                        ) // 多少分钟前
                        span in ONE_HOUR_MILLIS until TWENTYFOUR_HOURS_MILLIS -> getString(
                            R.string.comment_time_several_hours_ago, toHours(span)
                        )// 多少小时前
                        // Reached only for spans of 24 hours or more, or for negative ones.
                        DateUtil.isYesterday(timeStamp) -> getString(
                            R.string.comment_time_yesterday,
                            DateUtil.convertTimeWithFormat(timeStamp, TIME_FORMAT_2)
                        ) //昨天
                        else -> DateUtil.convertTimeWithFormat(timeStamp, TIME_FORMAT_3)
                    }
                }
                else -> DateUtil.convertTimeWithFormat(timeStamp, TIME_FORMAT_1)// 去年及去年以前的年月日
            }
        } catch (exception: Exception) {
            null
        }
    }

    /**
     * 获取帖子id的key
     * */
    fun getPostIDKey(postId: String?): String? {
        // Example: "123" gives "post_id_123"; a null or blank id gives null, so no key is built.
        return if (postId.isNullOrBlank()) {
            null
        } else {
            "$KEY_POST_ID$postId"
        }
    }

    /**
     * 获取帖子语音的key
     * */
    fun getPostVoiceKey(postId: String?): String? {
        return if (postId.isNullOrBlank()) {
            null
        } else {
            "$KEY_POST_VOICE$postId"
        }
    }

    fun enableAISwitchOpen(): Boolean {
        // Both the remote config flag and the local preference default to true, and both must be
        // true.
        return ConfigUtils.readBoolConfig(KEY_AI_SWITCH_ORANGE, true) && KVPreferences.get(KEY_AI_SWITCH, true)
    }

    fun formatDuration(durationStr: String?): String {
        var displayDuration = "00:00"
        if (!durationStr.isNullOrBlank()) {
            try {
                // Fractional seconds are truncated and non-numeric input becomes 0. Example:
                // "125.7" becomes 125, which is shown as "02:05".
                val duration = durationStr.toDoubleOrNull()?.toInt() ?: 0
                val min = duration / 60
                val sec = duration % 60
                displayDuration = String.format("%02d:%02d", min, sec)
            } catch (e: Exception) {
            }
        }
        return displayDuration
    }
}
