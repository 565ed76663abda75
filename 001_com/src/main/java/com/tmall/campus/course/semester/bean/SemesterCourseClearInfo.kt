/*
 * Holds a single success flag for a course clearing result.
 */
package com.tmall.campus.course.semester.bean

import androidx.annotation.Keep

@Keep
data class SemesterCourseClearInfo(
    val success: Boolean
)
