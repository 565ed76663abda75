/*
 * Holds course-table constants: a cap on the week count and a start date built from the current
 * year.
 */
package com.tmall.campus.course

import java.util.Calendar

object CourseConstants {
    const val MAX_WEEK_COUNT = 25

    /**
     * 动态获取当年的 9月1日，格式为 "年.9.1"。
     */
    val START_DATE: String
        get() {
            val year = Calendar.getInstance().get(Calendar.YEAR)
            return "$year.9.1"
        }



}
