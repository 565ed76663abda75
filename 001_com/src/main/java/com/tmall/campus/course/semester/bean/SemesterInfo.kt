/*
 * Describes one semester as a Parcelable record whose year, term, date and course fields may be
 * null.
 */
package com.tmall.campus.course.semester.bean

import android.os.Parcelable
import androidx.annotation.Keep
import kotlinx.parcelize.Parcelize

/**
 * The mutable isSelected flag defaults to false and takes part in equality.
 */
@Keep
@Parcelize
data class SemesterInfo(
    val id: String,
    val startYear: String?,
    val term: String?,
    val endYear: String?,
    var startDate: String?,
    var hasCourse: Boolean?,
    var isSelected: Boolean = false
) : Parcelable
