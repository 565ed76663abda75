/*
 * Writes daily-repeating events and their reminders into the system calendar provider through the
 * app context's ContentResolver, and checks for or deletes events by id. A reminder needs an
 * existing event id, so an event is added before its reminder. Insert failures, including
 * permission errors, are logged and give null or false. Deleting and checking do not catch
 * exceptions, so those reach the caller.
 */
package com.tmall.campus.utils

import android.content.ContentUris
import android.content.ContentValues
import android.content.Context
import android.net.Uri
import android.provider.CalendarContract
import com.tmall.campus.utils.bean.CalendarInfo
import java.util.TimeZone

object CalendarUtil {

    /**
     * Lazy, so the app context is fetched on first use rather than when the object is created.
     */
    private val context: Context by lazy { AppInfo.getAppContext() }
    /**
     * Calendar _id used when no visible, writable calendar is found.
     */
    const val CALENDAR_ID = 1 // 日历账号
    /**
     * Basic form with a literal T, as used by the RRULE UNTIL value.
     */
    const val DATE_FORMAT = "yyyyMMdd'T'HHmmss"


    /**
     * 创建日历事件
     *
     * @param calendarInfo 日历对象
     * @return 创建的日历事件的URI
     */
    fun addCalendar(calendarInfo: CalendarInfo): Uri? {
        try {
            val values = ContentValues()
            values.put("dtstart", calendarInfo.startTime)
            // dtend is the end of the first daily occurrence; the series end goes into rrule.
            values.put("dtend", calendarInfo.dailyEndTime)
            values.put("title", calendarInfo.title)
            values.put("description", "${calendarInfo.description}${calendarInfo.url}")
            values.put("accessLevel", 0)
            // A null calendarEndTime throws here and is caught below, so the method returns null.
            values.put("rrule", getCalendarRRule(calendarInfo.calendarEndTime!!))
            // Looked up on every insert.
            values.put("calendar_id", findCalendarId())
            values.put("eventTimezone", TimeZone.getDefault().id)
            values.put("hasAlarm", 1)
            // Returns the new event URI, or null if the provider rejects the row.
            return context.contentResolver.insert(CalendarContract.Events.CONTENT_URI, values)
        } catch (exception: Exception) {
            exception.printStackTrace()
            return null
        }
    }

    /**
     * 设置提醒（默认提前五分钟）
     *
     * @param eventId 事件id
     * @return 是否设置成功
     */
    fun setReminder(eventId: Long): Boolean {
        try {
            // Ids of zero or less are rejected without touching the provider.
            if (eventId > 0) {
                val values = ContentValues()
                values.put("event_id", eventId)
                // Minutes before the event start.
                values.put("minutes", 5)
                values.put("method", 1)
                val uri = context.contentResolver.insert(CalendarContract.Reminders.CONTENT_URI, values)
                return uri != null
            } else {
                return false
            }
        } catch (e: Exception) {
            e.printStackTrace()
            return false
        }
    }

    fun deleteEvents(eventId: Long?) {
        if (eventId == null) return
        val uri = ContentUris.withAppendedId(CalendarContract.Events.CONTENT_URI, eventId)
        // An id with no event deletes zero rows.
        context.contentResolver.delete(uri, null, null)
    }

    fun isEventExists(eventId: Long?): Boolean {
        if (eventId == null) return false
        // A null cursor gives false; any row for the id gives true.
        context.contentResolver.query(
            CalendarContract.Events.CONTENT_URI,
            arrayOf("_id"),
            "_id = ?",
            arrayOf(eventId.toString()),
            null
        ).use { cursor ->
            return cursor != null && (cursor.moveToFirst() || cursor.count > 0)
        }
    }


    /**
     * Picks the lowest _id among visible calendars with at least contributor access.
     */
    private fun findCalendarId(): Long {
        context.contentResolver.query(
            CalendarContract.Calendars.CONTENT_URI,
            arrayOf(CalendarContract.Calendars._ID),
            "${CalendarContract.Calendars.VISIBLE} = 1 AND " +
                "${CalendarContract.Calendars.CALENDAR_ACCESS_LEVEL} >= " +
                "${CalendarContract.Calendars.CAL_ACCESS_CONTRIBUTOR}",
            null,
            "${CalendarContract.Calendars._ID} ASC"
        )?.use { cursor ->
            if (cursor.moveToFirst()) return cursor.getLong(0)
        }
        // Used when the query is null or finds no match.
        return CALENDAR_ID.toLong()
    }

    fun getCalendarRRule(endDate: Long): String {
        // Repeats daily until endDate, formatted with DATE_FORMAT by TimeUtils.
        return "FREQ=DAILY;UNTIL=${TimeUtils.formatTimestamp(endDate, DATE_FORMAT)}"
    }
}
