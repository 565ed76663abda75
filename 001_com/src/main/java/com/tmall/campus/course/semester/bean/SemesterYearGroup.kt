/*
 * Groups semesters under a non-null start year and end year pair.
 */
package com.tmall.campus.course.semester.bean

import androidx.annotation.Keep

@Keep
data class SemesterYearGroup(
    val startYear: String,
    val endYear: String,
    val semesters: List<SemesterInfo>
)
