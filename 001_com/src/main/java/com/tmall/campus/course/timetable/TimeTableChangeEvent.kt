/*
 * Payload for the LiveEventBus event that makes TimeTableActivity reload its list.
 */
package com.tmall.campus.course.timetable

import androidx.annotation.Keep

@Keep
data class TimeTableChangeEvent(
    val message: String? = null
)
