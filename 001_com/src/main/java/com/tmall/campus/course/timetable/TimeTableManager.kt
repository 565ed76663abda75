/*
 * Builds, checks and serializes a day's class schedule split into morning, afternoon and evening
 * periods. createScheduleForPeriod sends each period to its CourseTimeTableItem factory.
 * checkTimeConflictWithNextPeriod reuses it to build one period and compares that period's last
 * end time with the next period's start from getNextPeriodStartTime. validateTimeTableConfig
 * returns the first broken rule as a localized ValidationResult.Error, and generateTimeTableJson
 * wraps the three lists and both durations in a CourseTimeTableWrapper and serializes it with
 * fastjson. The class keeps no state between calls.
 */
package com.tmall.campus.course.timetable

import com.alibaba.fastjson.JSON
import com.tmall.campus.course.R
import com.tmall.campus.ui.util.Resource

/**
 * 时间表管理器 - 负责时间表的业务逻辑和验证
 */
class TimeTableManager {

    /**
     * 根据配置创建时间表
     */
    fun createScheduleForPeriod(
        periodType: TimeTableConstants.PeriodType,
        count: Int,
        startSection: Int,
        classDuration: Int = TimeTableConstants.DEFAULT_CLASS_DURATION,
        breakDuration: Int = TimeTableConstants.DEFAULT_BREAK_DURATION
    ): List<CourseTimeTableItem> {
        // startSection is ignored for MORNING and passed on for the afternoon and evening periods.
        return when (periodType) {
            TimeTableConstants.PeriodType.MORNING -> 
                CourseTimeTableItem.createMorningSchedule(count, classDuration, breakDuration)
            TimeTableConstants.PeriodType.AFTERNOON -> 
                CourseTimeTableItem.createAfternoonSchedule(count, startSection, classDuration, breakDuration)
            TimeTableConstants.PeriodType.EVENING -> 
                CourseTimeTableItem.createEveningSchedule(count, startSection, classDuration, breakDuration)
        }
    }

    /**
     * 验证时间表配置是否有效
     */
    fun validateTimeTableConfig(
        morningCount: Int,
        afternoonCount: Int,
        eveningCount: Int,
        classDuration: Int,
        breakDuration: Int
    ): ValidationResult {
        // 检查总节数限制
        val totalClasses = morningCount + afternoonCount + eveningCount
        // Checks run in this order and stop at the first failure, so the total-count message wins
        // even when a single period is also over its own limit; counts of zero pass.
        if (totalClasses > TimeTableConstants.MAX_TOTAL_CLASS_COUNT) {
            return ValidationResult.Error(Resource.getString(R.string.max_class_count_per_day))
        }

        // 检查各时段节数限制
        if (morningCount > TimeTableConstants.MAX_CLASS_COUNT) {
            return ValidationResult.Error(Resource.getString(R.string.morning_class_count_max_format, TimeTableConstants.MAX_CLASS_COUNT.toString()))
        }

        if (afternoonCount > TimeTableConstants.MAX_CLASS_COUNT) {
            return ValidationResult.Error(Resource.getString(R.string.afternoon_class_count_max_format, TimeTableConstants.MAX_CLASS_COUNT.toString()))
        }

        if (eveningCount > TimeTableConstants.MAX_CLASS_COUNT) {
            return ValidationResult.Error(Resource.getString(R.string.evening_class_count_max_format, TimeTableConstants.MAX_CLASS_COUNT.toString()))
        }

        // 检查时长是否在合理范围
        if (classDuration < TimeTableConstants.MIN_CLASS_DURATION) {
            return ValidationResult.Error(Resource.getString(R.string.class_duration_minimum_format, TimeTableConstants.MIN_CLASS_DURATION.toString()))
        }

        // A zero break is allowed and only negative values fail; neither duration has an upper
        // bound here.
        if (breakDuration < 0) {
            return ValidationResult.Error(Resource.getString(R.string.break_duration_negative))
        }

        return ValidationResult.Success
    }

    /**
     * 检查当前小节是否会影响到下一时段的开始时间
     */
    fun checkTimeConflictWithNextPeriod(
        currentPeriod: TimeTableConstants.PeriodType,
        newCourseCount: Int,
        classDuration: Int,
        breakDuration: Int,
        morningCount: Int = 0,
        afternoonCount: Int = 0
    ): Boolean {
        // EVENING has no following period, so it never reports a conflict.
        val nextPeriodStartTime = getNextPeriodStartTime(currentPeriod) ?: return false
        val nextPeriodStartMinutes = TimeTableUtils.timeToMinutes(nextPeriodStartTime)

        // 计算当前时段的结束时间
        val startSection = TimeTableUtils.calculateStartSection(currentPeriod, morningCount, afternoonCount)
        // The period is rebuilt from the proposed count with the same factories
        // createScheduleForPeriod uses, rather than read from existing items.
        val periodSchedule = createScheduleForPeriod(currentPeriod, newCourseCount, startSection, classDuration, breakDuration)
        // An empty schedule, for example a count of 0, reports no conflict.
        val lastCourseEndTime = periodSchedule.lastOrNull()?.endTime ?: return false
        // Both times go through timeToMinutes and are compared strictly, so a last class ending
        // exactly at the next period's start is not a conflict.
        val lastCourseEndMinutes = TimeTableUtils.timeToMinutes(lastCourseEndTime)

        // 检查是否会发生时间冲突
        return lastCourseEndMinutes > nextPeriodStartMinutes
    }

    /**
     * 获取下一个时段的开始时间
     */
    fun getNextPeriodStartTime(currentPeriod: TimeTableConstants.PeriodType): String? {
        return when (currentPeriod) {
            TimeTableConstants.PeriodType.MORNING -> TimeTableUtils.getPeriodStartTime(TimeTableConstants.PeriodType.AFTERNOON)
            TimeTableConstants.PeriodType.AFTERNOON -> TimeTableUtils.getPeriodStartTime(TimeTableConstants.PeriodType.EVENING)
            TimeTableConstants.PeriodType.EVENING -> null // 晚上是最后一个时段
        }
    }

    /**
     * 生成时间表JSON字符串
     */
    fun generateTimeTableJson(
        morningList: List<CourseTimeTableItem>,
        afternoonList: List<CourseTimeTableItem>,
        eveningList: List<CourseTimeTableItem>,
        classDuration: Int,
        breakDuration: Int
    ): String {
        val wrapper = CourseTimeTableWrapper(
            morningList = morningList,
            afternoonList = afternoonList,
            eveningList = eveningList,
            sectionDuration = classDuration,
            breakDuration = breakDuration
        )
        // classDuration is stored in the wrapper's sectionDuration field before serializing.
        return JSON.toJSONString(wrapper)
    }

    // 校验结果
    sealed class ValidationResult {
        object Success : ValidationResult()
        /**
         * The message is already localized through Resource, so callers can show it directly.
         */
        data class Error(val message: String) : ValidationResult()
    }
}
