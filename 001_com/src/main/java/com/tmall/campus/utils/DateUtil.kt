/*
 * Formats dates and time spans as display text, using the device's default time zone and locale.
 * getTimeFormatText picks a format by how far back the date lies and builds it from isInLast7Days,
 * weekToCN and formatZero. The other helpers convert epoch milliseconds with java.time or Calendar
 * and compare the result with today.
 */
package com.tmall.campus.utils

import android.annotation.SuppressLint
import java.text.SimpleDateFormat
import java.time.Instant
import java.time.LocalDate
import java.time.LocalDateTime
import java.time.ZoneId
import java.time.format.DateTimeFormatter
import java.util.Calendar
import java.util.Date
import java.util.Locale

object DateUtil {
    /**
     * Built lazily and shared by every getCurrentTime call.
     */
    val formatter: SimpleDateFormat by lazy {
        SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault())
    }
    @SuppressLint("DefaultLocale")
     fun convertTimeGap(timeGap: Long): String {
        val hours = timeGap / 1000 / 3600  // 获取小时
        val minutes = (timeGap / 1000 % 3600) / 60  // 获取分钟
        val seconds = (timeGap / 1000 % (3600 * 60)) % 60  // 获取秒
        return "$hours" + "时" + "$minutes" + "分" + "$seconds" + "秒"
    }

    fun getCurrentTime(): String {
        return formatter.format(Date())
    }

    /**
     * Returns null for a null date. Today shows only the time, such as 9:05 with an unpadded hour;
     * dates in the past week show the weekday; other dates this year show MM-dd; older dates add
     * the year. showHistoryTimeDetails appends the time to every format except today's.
     */
    fun getTimeFormatText(date: Date?, showHistoryTimeDetails: Boolean = true): String? {
        return if (date == null) {
            null
        } else {
            var text: String? = null
            val calendar = Calendar.getInstance()
            val currentDay = calendar[Calendar.DAY_OF_YEAR]
            val currentYear = calendar[Calendar.YEAR]
            calendar.time = date
            val year = calendar[Calendar.YEAR]
            val day = calendar[Calendar.DAY_OF_YEAR]
            var minute = calendar[Calendar.MINUTE]
            var hour: String = calendar[Calendar.HOUR_OF_DAY].toString() + ":"
            hour = if (minute < 10) {
                "${hour}0$minute"
            } else {
                "$hour$minute"
            }
            val dayOfWeek = calendar[Calendar.DAY_OF_WEEK]
            // Both the day of year and the year are compared, so the same day in another year
            // does not count as today.
            if (currentDay == day && currentYear == year) {
                text = hour
            } else if (isInLast7Days(date)) {
                text = ("星期" + weekToCN(dayOfWeek)
                        + (if (showHistoryTimeDetails) " $hour" else ""))
            } else if (currentDay - day > 1 && currentYear == year) {
                text = (formatZero(calendar[Calendar.MONTH] + 1) + "-"
                        + formatZero(calendar[Calendar.DAY_OF_MONTH])
                        + (if (showHistoryTimeDetails) " $hour" else ""))
            } else {
                text = (year.toString() + " " + formatZero(calendar[Calendar.MONTH] + 1)
                        + "-" + formatZero(calendar[Calendar.DAY_OF_MONTH])
                        + (if (showHistoryTimeDetails) " $hour" else ""))
            }
            text
        }
    }

   /**
    * Pads one-digit values with a leading zero, so 5 becomes 05 and 12 stays 12.
    */
   fun formatZero(origin: Int): String {
        return if (origin < 10) {
            "0$origin"
        } else {
            origin.toString()
        }
    }

    /**
     * Maps Calendar.DAY_OF_WEEK values, where 1 is Sunday, to Chinese weekday characters; any
     * other value is returned as its number.
     */
    fun weekToCN(week: Int): String {
        when (week) {
            1 -> return "日"
            2 -> return "一"
            3 -> return "二"
            4 -> return "三"
            5 -> return "四"
            6 -> return "五"
            7 -> return "六"
            else -> return week.toString()
        }
    }

    fun isInLast7Days(date: Date): Boolean {
        // Accepts dates from seven days before today through today itself; later dates return
        // false.
        val recordDate = date.toInstant().atZone(ZoneId.systemDefault()).toLocalDate()
        val today = LocalDate.now()
        val oneWeekAgo = today.minusDays(7)
        return !recordDate.isBefore(oneWeekAgo) && recordDate.isBefore(today) || recordDate.isEqual(
            today
        )
    }
    /**
     * 根据时间戳转换为任意格式的时间文本
     * @param timeStamp 时间戳
     * @param format 时间格式
     * @return 相应格式的时间文本
     */
    fun convertTimeWithFormat(timeStamp: Long, format: String): String {
        val dateTime = LocalDateTime.ofInstant(Instant.ofEpochMilli(timeStamp), ZoneId.systemDefault())
        return dateTime.format(DateTimeFormatter.ofPattern(format))
    }

    /**
     * Compares calendar years in the default time zone, so timestamps on either side of New Year
     * differ even when they are only hours apart.
     */
    fun isThisYear(timeStamp: Long): Boolean {
        val calendar = Calendar.getInstance()
        val currentYear = calendar[Calendar.YEAR]
        calendar.time = Date(timeStamp)
        val year = calendar[Calendar.YEAR]
        return currentYear == year
    }

    /**
     * True only when the timestamp falls on the calendar day before today in the system time zone.
     */
    fun isYesterday(timeStamp: Long): Boolean {
        val dateTime =
            LocalDateTime.ofInstant(Instant.ofEpochMilli(timeStamp), ZoneId.systemDefault())
        val yesterday = LocalDate.now().minusDays(1)
        return dateTime.toLocalDate().isEqual(yesterday)
    }
}
