/*
 * Formats today's lunar date as the sexagenary year, then the lunar month and day written in
 * Chinese.
 */
package com.tmall.campus.community.widget

import com.nlf.calendar.Lunar

/**
 * 农历工具类
 *
 */
object LunarUtils {

    /**
     * 返回今天的农历日期
     * XX年 四月廿九
     */
    fun getTodayLunarYMD(): String {
        val lunar = Lunar()
        return lunar.yearInGanZhi + "年 " + lunar.monthInChinese + "月" + lunar.dayInChinese
    }
}
