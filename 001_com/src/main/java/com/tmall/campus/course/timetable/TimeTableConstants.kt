/*
 * Holds the limits and defaults used by the timetable settings: class and break lengths in
 * minutes, class-count bounds, allowed hour and minute ranges, and the start times of the three
 * day periods. PeriodType ties each period to a display label and to the matching start constants.
 * fromDisplayName maps a label back to its period.
 */
package com.tmall.campus.course.timetable

/**
 * 时间表设置相关常量
 */
object TimeTableConstants {
    
    // 默认上课时长（分钟）
    const val DEFAULT_CLASS_DURATION = 45
    
    // 默认课间休息时长（分钟）
    const val DEFAULT_BREAK_DURATION = 15
    
    // 最小上课节次
    const val MIN_CLASS_COUNT = 0
    
    // 最大上课节次（每个时间段）
    const val MAX_CLASS_COUNT = 10
    
    // 最大总节次数
    const val MAX_TOTAL_CLASS_COUNT = 14
    
    // 最小上课时长（分钟）
    const val MIN_CLASS_DURATION = 10
    
    // 小时范围
    const val MIN_HOUR = 6
    /**
     * Hours are limited to 6 through 23. Together with minutes 0 through 59, the latest allowed
     * time is 23:59.
     */
    const val MAX_HOUR = 23
    
    // 分钟范围
    const val MIN_MINUTE = 0
    const val MAX_MINUTE = 59
    
    // 默认开始时间
    const val MORNING_START_HOUR = 8
    /**
     * The default morning start is 08:00.
     */
    const val MORNING_START_MINUTE = 0
    
    const val AFTERNOON_START_HOUR = 13
    /**
     * The default afternoon start is 13:30.
     */
    const val AFTERNOON_START_MINUTE = 30
    
    const val EVENING_START_HOUR = 19
    /**
     * The default evening start is 19:25.
     */
    const val EVENING_START_MINUTE = 25
    
    /**
     * 时间段类型
     */
    enum class PeriodType(
        val displayName: String,
        val startHour: Int,
        val startMinute: Int
    ) {
        MORNING("上午", MORNING_START_HOUR, MORNING_START_MINUTE),
        AFTERNOON("下午", AFTERNOON_START_HOUR, AFTERNOON_START_MINUTE),
        EVENING("晚上", EVENING_START_HOUR, EVENING_START_MINUTE);
        
        companion object {
            /**
             * The label must match exactly; any other string, including one with extra spaces,
             * returns null.
             */
            fun fromDisplayName(name: String): PeriodType? {
                return values().find { it.displayName == name }
            }
        }
    }
}
