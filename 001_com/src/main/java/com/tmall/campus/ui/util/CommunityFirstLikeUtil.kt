/*
 * Counts likes per topic per day in key-value storage and allows the special like only while
 * today's count stays under a configurable limit, 5 by default.
 */
package com.tmall.campus.ui.util

import com.tmall.campus.configcenter.ConfigUtils
import com.tmall.campus.utils.kv.KVPreferences
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

object CommunityFirstLikeUtil {
    const val KEY_DAILY_LIKE_COUNT = "daily_like_count"
    const val CONFIG_MAX_DAILY_SPECIAL_LIKE_COUNT = "max_daily_special_like_count"
    const val DEFAULT_MAX_DAILY_SPECIAL_LIKE_COUNT = 5

    fun getToday(): String {
        val dateFormat = SimpleDateFormat("yyyy-MM-dd", Locale.getDefault())
        return dateFormat.format(Date())
    }

    fun getTodayLikeCount(topicId: String, today: String): Int {
        // The key joins the prefix, topic id and date, for example daily_like_count42_<today>. A
        // new day reads a fresh key, so the count resets to 0, and a value that does not parse
        // also reads as 0.
        val countStr = KVPreferences.get("${KEY_DAILY_LIKE_COUNT}${topicId}_$today", "0")
        return countStr.toIntOrNull() ?: 0
    }

    fun getMaxDailySpecialLikeCount(): Int {
        return ConfigUtils.readIntConfig(
            CONFIG_MAX_DAILY_SPECIAL_LIKE_COUNT,
            DEFAULT_MAX_DAILY_SPECIAL_LIKE_COUNT
        )
    }

    fun recordLike(topicId: String) {
        val today = getToday()
        val count = getTodayLikeCount(topicId, today) + 1
        KVPreferences.put("${KEY_DAILY_LIKE_COUNT}${topicId}_$today", count.toString())
    }

    fun canShowSpecialLike(topicId: String): Boolean {
        val today = getToday()
        val todayCount = getTodayLikeCount(topicId, today)
        val maxCount = getMaxDailySpecialLikeCount()
        // With the limit at 5, counts 0 through 4 return true, and the check fails once five likes
        // have been recorded.
        return todayCount < maxCount
    }
}
