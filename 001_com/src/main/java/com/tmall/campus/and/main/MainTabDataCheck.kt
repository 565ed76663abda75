/*
 * Checks online tab configuration data. checkTabConfig rejects a configuration whose end time has
 * passed, and small helpers test hex colours, Chinese-only text and duplicate list items.
 */
package com.tmall.campus.and.main

import com.alibaba.fastjson.JSON
import com.tmall.campus.and.main.track.MainTabTracker
import com.tmall.campus.home.bean.MainTabResource
import java.util.regex.Pattern

/**
 * 主导航手配数据校验
 */
object MainTabDataCheck {

    fun checkTabConfig(data: MainTabResource): Boolean {
        return try {
            // Only the first resource frame's planData.endTime is checked.
            val endTime = data.resourceFrameList?.firstOrNull()?.planData?.endTime
            // A non-numeric endTime parses as 0, so a value such as "abc" counts as expired and is
            // rejected; a missing endTime passes.
            if (endTime != null && (endTime.toLongOrNull() ?: 0L) <= System.currentTimeMillis()) {
                MainTabTracker.reportCheckEvent("Invalid time:${endTime}", JSON.toJSONString(data))
                return false
            }
            true
        } catch (e: Exception) {
            e.printStackTrace()
            // Any exception during the check accepts the data.
            true
        }
    }

    fun isValidColor(colorValue: String): Boolean {
        // Accepts exactly 6 or 8 hex digits with no leading '#'. For example, "FF0000" matches and
        // "#FF0000" does not.
        val hexColorRegex = "^([a-fA-F0-9]{6}|[a-fA-F0-9]{8})$"
        val pattern = Pattern.compile(hexColorRegex)
        val matcher = pattern.matcher(colorValue)
        return matcher.matches()
    }

    fun isZh(content: String?): Boolean {
        if (content.isNullOrBlank()) {
            return false
        }
        // Every character must fall in U+4E00..U+9FA5, so mixed text such as "abc中" fails.
        val pattern = Pattern.compile("^[\\u4e00-\\u9fa5]+$")
        return pattern.matcher(content).matches()
    }

    /**
     * Returns each item that occurs more than once, listed once. For example, [a, b, a, a] gives
     * {a}; the set keeps the order of first repetition.
     */
    fun <T> findDuplicates(list: List<T>): Set<T> {
        val seen = mutableSetOf<T>()
        val duplicates = mutableListOf<T>()
        for (item in list) {
            if (!seen.add(item)) {
                duplicates.add(item)
            }
        }
        return duplicates.toSet()
    }

}
