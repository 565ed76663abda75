package com.tmall.campus.course.home

import androidx.annotation.Keep
import com.tmall.campus.course.beautify.CourseColor

/**
 * 课程分组信息
 */
@Keep
data class CourseGroup(
    val dayOfWeek: Int,
    val sectionStart: Int,
    val sectionEnd: Int,
    val displayCourse: CourseInfo, // 当前周应该显示的课程
    val allCourses: List<CourseInfo>, // 该分组包含的所有课程
    val color: CourseColor = CourseColor.DEFAULT_GRAY, // 分组统一颜色
    val displayName: String = "", // 自定义显示名称
    val isCurrentWeek: Boolean = false // 是否为当前周的课程
)
