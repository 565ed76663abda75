/*
 * Builds the list of timed sections for a morning, afternoon or evening period of a course
 * timetable, each holding a section number and start and end time strings. The three period
 * helpers only fill in defaults and delegate to createScheduleForPeriod, which takes the period's
 * first start time from TimeTableUtils and then chains end and next start times through its
 * helpers.
 */
package com.tmall.campus.course.timetable

import android.os.Parcelable

import androidx.annotation.Keep

import kotlinx.parcelize.Parcelize

/**
 * 单节课程时间信息项。
 * 包含节课编号和对应的开始、结束时间。
 */
@Keep
@Parcelize
data class CourseTimeTableItem(
    /** 节课编号，如第1节、第2节等 */
    val sectionNO: Int,
    /** 开始时间 */
    val startTime: String,
    /** 结束时间 */
    val endTime: String
) : Parcelable {

    /**
     * Instances come from the constructor or from these factories; the factories share no state,
     * so each call builds a fresh list.
     */
    companion object {

        /**
         * 创建上午课程时间表
         * @param count 课程数量
         * @param classDuration 每节课时长（分钟）
         * @param breakDuration 课间休息时长（分钟）
         * @return 上午课程时间项列表
         */
        fun createMorningSchedule(
            count: Int,
            classDuration: Int = TimeTableConstants.DEFAULT_CLASS_DURATION,
            breakDuration: Int = TimeTableConstants.DEFAULT_BREAK_DURATION
        ): List<CourseTimeTableItem> {
            // Morning numbering is fixed to start at section 1, so the caller can change only
            // count and durations.
            return createScheduleForPeriod(
                TimeTableConstants.PeriodType.MORNING,
                count,
                1,
                classDuration,
                breakDuration
            )
        }

        /**
         * 创建下午课程时间表
         * @param count 课程数量
         * @param startSection 起始节次编号
         * @param classDuration 每节课时长（分钟）
         * @param breakDuration 课间休息时长（分钟）
         * @return 下午课程时间项列表
         */
        fun createAfternoonSchedule(
            count: Int,
            startSection: Int = 6,
            classDuration: Int = TimeTableConstants.DEFAULT_CLASS_DURATION,
            breakDuration: Int = TimeTableConstants.DEFAULT_BREAK_DURATION
        ): List<CourseTimeTableItem> {
            // The default of 6 does not depend on the morning count, so a caller with a different
            // morning count must pass startSection or numbers will overlap or leave gaps.
            return createScheduleForPeriod(
                TimeTableConstants.PeriodType.AFTERNOON,
                count,
                startSection,
                classDuration,
                breakDuration
            )
        }

        /**
         * 创建晚上课程时间表
         * @param count 课程数量
         * @param startSection 起始节次编号
         * @param classDuration 每节课时长（分钟）
         * @param breakDuration 课间休息时长（分钟）
         * @return 晚上课程时间项列表
         */
        fun createEveningSchedule(
            count: Int,
            startSection: Int = 11,
            classDuration: Int = TimeTableConstants.DEFAULT_CLASS_DURATION,
            breakDuration: Int = TimeTableConstants.DEFAULT_BREAK_DURATION
        ): List<CourseTimeTableItem> {
            // The default of 11 does not adjust to the earlier periods' counts either; pass
            // startSection explicitly when those counts differ.
            return createScheduleForPeriod(
                TimeTableConstants.PeriodType.EVENING,
                count,
                startSection,
                classDuration,
                breakDuration
            )
        }

        /**
         * 为指定时间段创建课程时间表
         * @param periodType 时间段类型
         * @param count 课程数量
         * @param startSection 起始节次编号
         * @param classDuration 每节课时长（分钟）
         * @param breakDuration 课间休息时长（分钟）
         * @return 课程时间项列表
         */
        fun createScheduleForPeriod(
            periodType: TimeTableConstants.PeriodType,
            count: Int,
            startSection: Int,
            classDuration: Int,
            breakDuration: Int
        ): List<CourseTimeTableItem> {
            // A zero or negative count returns an empty list before the period start time is
            // looked up.
            if (count <= 0) return emptyList()

            val result = mutableListOf<CourseTimeTableItem>()
            var currentTime = TimeTableUtils.getPeriodStartTime(periodType)

            for (i in 0 until count) {
                // Section numbers are consecutive from startSection, e.g. startSection 6 with
                // count 3 gives 6, 7, 8.
                val sectionNumber = startSection + i
                // Each end time is derived from that section's own start time and classDuration,
                // so a change to one start shifts every later time.
                val endTime = TimeTableUtils.calculateEndTime(currentTime, classDuration)

                result.add(
                    CourseTimeTableItem(
                        sectionNO = sectionNumber,
                        startTime = currentTime,
                        endTime = endTime
                    )
                )

                // 计算下一节课的开始时间
                if (i < count - 1) {
                    // The next start is computed only between sections, so nothing is derived
                    // after the last one.
                    currentTime = TimeTableUtils.calculateNextStartTime(endTime, breakDuration)
                }
            }

            return result
        }
    }
}
