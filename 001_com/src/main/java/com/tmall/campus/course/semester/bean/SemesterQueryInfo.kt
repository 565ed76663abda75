/*
 * Wraps a semester list, which may be null rather than empty.
 */
package com.tmall.campus.course.semester.bean

import androidx.annotation.Keep

@Keep
data class SemesterQueryInfo(
    val userSemesterList: List<SemesterInfo>?
)
