/*
 * Formats counts for display: the plain number below 10,000, one decimal in units of 10,000 up to
 * 99,999,999, and a fixed capped text above that.
 */
package com.tmall.campus.utils

import kotlin.math.floor

object TextUtil {
    /**
     * 功能：将粉丝、关注量转换成带万字的字符串，多位小数采用向下降档策略，目前保留一位小数
     */
    fun formatFansCount(count: Int): String {
        return when {
            count < 10_000 -> count.toString()
            count < 100_000_000 -> {
                // Truncates rather than rounds: 12,399 becomes 1.2399 × 10 = 12.399, which floors
                // to 12, then 1.2, shown as "1.2万".
                val rounded = floor(count / 10_000.0 * 10) / 10

                "%.1f万".format(rounded)
            }
            else -> "9999万+"
        }
    }

    fun formatVoteCount(count: Int): String {
        return when {
            count < 10_000 -> count.toString()
            count < 100_000_000 -> {
                val rounded = floor(count / 10_000.0 * 10) / 10

                "%.1fw".format(rounded)
            }
            else -> "9999.9w+"
        }
    }
}
