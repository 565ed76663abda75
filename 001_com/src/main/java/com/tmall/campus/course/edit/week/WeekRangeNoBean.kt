package com.tmall.campus.course.edit.week

import androidx.annotation.Keep

/**
 * 周次选择数据类
 * @param number 周次数字 (1-25)
 * @param isNowWeek 是否为本周
 * @param isSelect 是否选中
 */
@Keep
data class WeekRangeNoBean(
    @JvmField val number: Int,
    val isNowWeek: Boolean,
    var isSelect: Boolean = false
)
