/*
 * Holds one timetable entry that can be passed between Android components as a Parcelable, with
 * its teaching weeks kept as a space-separated string.
 */
package com.tmall.campus.course.home

import android.os.Parcel
import android.os.Parcelable
import androidx.annotation.Keep
import kotlinx.parcelize.Parcelize

/**
 * 课程信息
 */
@Parcelize
@Keep
data class CourseInfo(
    val id: Long,
    val gmtCreate: Long,
    val startYear: String?,
    val endYear: String?,
    val semester: String?,
    var dayOfWeek: Int,
    var sectionStart: Int,
    var sectionEnd: Int,
    val classroom: String?,
    // 上课周次，如 "1 2 3 4 5"
    var weeks: String?,
    val name: String?,
    val teacher: String?,
    val term: String? = null,
    val semesterId: String? = null,
) : Parcelable {

    // 解析上课周次数组
    val weekArray: IntArray
        get() {
            // Recomputed on each read: "3 1 x 2" gives [1, 2, 3], non-numeric tokens are dropped,
            // and null weeks gives an empty array.
            return weeks?.split(" ")
                ?.mapNotNull { it.trim().toIntOrNull() }
                ?.sorted()
                ?.toIntArray() ?: intArrayOf()
        }
}
