/*
 * Event describing a semester change: the action plus optionally the affected SemesterInfo and a
 * message, kept intact by @Keep.
 */
package com.tmall.campus.course.event

import androidx.annotation.Keep
import com.tmall.campus.course.semester.bean.SemesterInfo

@Keep
data class SemesterChangeEvent(
    val action: SemesterAction,
    val semesterInfo: SemesterInfo? = null,
    val message: String? = null
) {
    enum class SemesterAction {
        UPDATE,
        SWITCH,
        REFRESH,
        CLEAR
    }
}
