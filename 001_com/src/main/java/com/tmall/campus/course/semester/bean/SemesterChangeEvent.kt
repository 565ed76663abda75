/*
 * Carries the semester that is now current as one immutable value.
 */
package com.tmall.campus.course.semester.bean

import androidx.annotation.Keep

@Keep
data class SemesterChangeEvent(
    val current: SemesterInfo
)
