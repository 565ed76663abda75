/*
 * Event describing a course data change: the action plus optional affected courses, a course id
 * and a message; @Keep stops code shrinking from stripping it.
 */
package com.tmall.campus.course.event

import androidx.annotation.Keep
import com.tmall.campus.course.home.CourseInfo

@Keep
data class CourseDataChangeEvent(
    val action: CourseAction,
    val courseList: List<CourseInfo>? = null,
    val courseId: String? = null,
    val message: String? = null
) {
    enum class CourseAction {
        CREATE,
        UPDATE,
        DELETE,
        REFRESH,
        AI_IMPORT
    }
}
