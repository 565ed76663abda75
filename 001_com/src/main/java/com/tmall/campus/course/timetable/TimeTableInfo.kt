/*
 * Describes one saved timetable with its name, creation time, default and in-use flags and
 * optional schedule data, and derives display text and allowed actions from those fields.
 */
package com.tmall.campus.course.timetable

import androidx.annotation.Keep
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

@Keep
data class TimeTableInfo(
    val id: String = "",
    val name: String,
    val createTime: String,
    val isDefault: Boolean = false,
    val isUsing: Boolean = false,
    val timeTableData: CourseTimeTableWrapper? = null
) {
    fun getFormattedCreateTime(): String {
        return try {
            // A numeric createTime is read as epoch milliseconds and formatted in the device
            // locale; any non-numeric text is returned unchanged.
            val timestamp = createTime.toLongOrNull() ?: return createTime
            val date = Date(timestamp)
            val formatter = SimpleDateFormat("yyyy/MM/dd HH:mm", Locale.getDefault())
            formatter.format(date)
        } catch (e: Exception) {
            createTime
        }
    }
    
    fun canUse(): Boolean {
        return !isUsing
    }
    
    fun canEdit(): Boolean {
        return true
    }
    
    fun canDelete(): Boolean {
        // Deleting needs both flags false, while canUse only checks isUsing.
        return !isDefault && !isUsing
    }
}
