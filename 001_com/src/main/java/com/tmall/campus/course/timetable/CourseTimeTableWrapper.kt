package com.tmall.campus.course.timetable

import android.os.Parcelable

import androidx.annotation.Keep

import kotlinx.parcelize.Parcelize

/**
 * 课表配置包装类。
 * 包含上午、下午、晚上三个时间段的课程安排信息。
 */
@Keep
@Parcelize
data class CourseTimeTableWrapper(
    /** 上午各节课的具体时间 */
    val morningList: List<CourseTimeTableItem>?,
    /** 下午各节课的具体时间 */
    val afternoonList: List<CourseTimeTableItem>?,
    /** 晚上各节课的具体时间 */
    val eveningList: List<CourseTimeTableItem>?,
    /** 每节课时长（单位：分钟） */
    val sectionDuration: Int?,
    /** 每节课中间休息时长（单位：分钟） */
    val breakDuration: Int?
) : Parcelable
