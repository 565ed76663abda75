package com.tmall.campus.course.timetable

/**
 * Description: 时间表工具类
 */
object TimeTableUtils {
    /**
     * 时间验证结果枚举
     */
    enum class TimeValidationResult {
        /**
         * 验证通过
         */
        VALID,

        /**
         * 结束时间不晚于起始时间
         */
        END_TIME_NOT_LATER,

        /**
         * 课程时长太短（不足最小时长）
         */
        DURATION_TOO_SHORT
    }

    /**
     * 将时间字符串转换为分钟数
     * @param timeStr 时间字符串，格式为 "HH:mm"
     * @return 分钟数
     */
    fun timeToMinutes(timeStr: String): Int {
        val parts = timeStr.split(":")
        // A missing or non-numeric part counts as 0, so "8" gives 480 and "" gives 0; values are
        // not range-checked.
        val hour = parts.getOrNull(0)?.toIntOrNull() ?: 0
        val minute = parts.getOrNull(1)?.toIntOrNull() ?: 0
        return hour * 60 + minute
    }

    /**
     * 将分钟数转换为时间字符串
     * @param minutes 分钟数
     * @return 时间字符串，格式为 "HH:mm"
     */
    fun minutesToTime(minutes: Int): String {
        // There is no wrap at midnight: 1500 minutes formats as "25:00".
        val hour = minutes / 60
        val minute = minutes % 60
        return String.format("%02d:%02d", hour, minute)
    }

    /**
     * 构建时间字符串
     * @param hour 小时
     * @param minute 分钟
     * @return 时间字符串，格式为 "HH:mm"
     */
    fun formatTime(hour: Int, minute: Int): String {
        return String.format("%02d:%02d", hour, minute)
    }

    /**
     * 验证时间区间
     * @param startTime 起始时间
     * @param endTime 结束时间
     * @param minDurationMinutes 最小时长（分钟）
     * @return 验证结果
     */
    fun validateTimeRange(
        startTime: String,
        endTime: String,
        minDurationMinutes: Int = TimeTableConstants.MIN_CLASS_DURATION
    ): TimeValidationResult {
        val startMinutes = timeToMinutes(startTime)
        val endMinutes = timeToMinutes(endTime)

        // 结束时间必须晚于起始时间
        if (endMinutes <= startMinutes) {
            return TimeValidationResult.END_TIME_NOT_LATER
        }

        // 课程时长至少为指定分钟数
        if (endMinutes - startMinutes < minDurationMinutes) {
            return TimeValidationResult.DURATION_TOO_SHORT
        }

        return TimeValidationResult.VALID
    }

    /**
     * 检查目标时间是否不早于冲突时间
     * @param targetTime 待检查的时间
     * @param conflictTime 冲突时间
     * @return 是否冲突
     */
    fun isTimeConflict(targetTime: String, conflictTime: String): Boolean {
        val targetMinutes = timeToMinutes(targetTime)
        val conflictMinutes = timeToMinutes(conflictTime)
        // Equal times count as a conflict: "10:00" against "10:00" returns true.
        return targetMinutes >= conflictMinutes
    }

    /**
     * 计算结束时间
     * @param startTime 起始时间
     * @param durationMinutes 课程时长（分钟）
     * @return 结束时间
     */
    fun calculateEndTime(startTime: String, durationMinutes: Int): String {
        val startMinutes = timeToMinutes(startTime)
        // As in minutesToTime, the sum is not wrapped, so "23:30" plus 45 gives "24:15".
        val endMinutes = startMinutes + durationMinutes
        return minutesToTime(endMinutes)
    }

    /**
     * 计算下一节课的起始时间
     * @param currentEndTime 当前课程结束时间
     * @param breakMinutes 课间休息时间（分钟）
     * @return 下一节课的起始时间
     */
    fun calculateNextStartTime(currentEndTime: String, breakMinutes: Int): String {
        val endMinutes = timeToMinutes(currentEndTime)
        val nextStartMinutes = endMinutes + breakMinutes
        return minutesToTime(nextStartMinutes)
    }

    /**
     * 获取时段的起始时间
     * @param periodType 时段类型
     * @return 起始时间
     */
    fun getPeriodStartTime(periodType: TimeTableConstants.PeriodType): String {
        return formatTime(periodType.startHour, periodType.startMinute)
    }

    /**
     * 计算课程起始节次
     * @param periodType 时段类型
     * @param morningCount 上午节数
     * @param afternoonCount 下午节数
     * @return 起始节次
     */
    fun calculateStartSection(
        periodType: TimeTableConstants.PeriodType,
        morningCount: Int = 0,
        afternoonCount: Int = 0
    ): Int {
        return when (periodType) {
            // Sections are numbered from 1 across the day. With 4 morning and 4 afternoon
            // sections, the evening starts at section 9.
            TimeTableConstants.PeriodType.MORNING -> 1
            TimeTableConstants.PeriodType.AFTERNOON -> 1 + morningCount
            TimeTableConstants.PeriodType.EVENING -> 1 + morningCount + afternoonCount
        }
    }
}
