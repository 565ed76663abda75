/*
 * Keep-annotated calendar entry whose fields are all nullable.
 */
package com.tmall.campus.utils.bean

import androidx.annotation.Keep

@Keep
data class CalendarInfo(
    val bizId: String?,
    val startTime: Long?,
    val dailyEndTime: Long?,
    val calendarEndTime: Long?,
    val title: String?,
    val description: String?,
    val url: String?
) {
    /**
     * True only when every field is non-null and each string field is also not blank.
     */
    fun isValid() =
        !bizId.isNullOrBlank()
                && startTime != null
                && dailyEndTime != null
                && calendarEndTime != null
                && !title.isNullOrBlank()
                && !description.isNullOrBlank()
                && !url.isNullOrBlank()
}
