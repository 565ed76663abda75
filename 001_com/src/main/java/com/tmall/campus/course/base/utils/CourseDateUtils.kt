/*
 * Converts between school weeks and calendar dates or midnight timestamps in the device time zone,
 * counting the week that holds the term-start date as week 1. Date strings use the yyyy.M.d
 * pattern, and every week calculation first snaps its dates back to Monday with getMondayOfWeek
 * before comparing them or stepping by weeks. getCurrentWeekTimestamps formats today, gets its
 * week number through calculateWeekNumber, then expands that week with getWeekTimestampsByNumber.
 * Failures return -1 or an empty list instead of throwing.
 */
package com.tmall.campus.course.base.utils

import java.text.SimpleDateFormat
import java.time.DayOfWeek
import java.time.Instant
import java.time.LocalDate
import java.time.ZoneId
import java.time.format.DateTimeFormatter
import java.time.temporal.ChronoUnit
import java.util.Date
import java.util.Locale

object CourseDateUtils {
    const val DATE_FORMAT = "yyyy.M.d"
    private val dateFormatter = DateTimeFormatter.ofPattern(DATE_FORMAT)

    /**
     * 根据指定的起始日期和周号，计算该周一周七天的时间戳列表。
     *
     * @param startDateString 开学第一周的起始日期字符串，格式为 "yyyy.M.d"。
     * @param weekNumber      周号。从 1 开始。
     * @return 该周一周七天的时间戳列表（当天零点），如果日期解析失败则返回空列表。
     */
    fun getWeekTimestampsByNumber(startDateString: String, weekNumber: Int): List<Long> {
        // Week 0 is accepted and means the week before week 1; only negative numbers are rejected.
        if (weekNumber < 0) {
            println("周号不能为负数。")
            return emptyList()
        }
        try {
            val startDate = LocalDate.parse(startDateString, dateFormatter)

            val mondayOfStartWeek: LocalDate = getMondayOfWeek(startDate)

            // Example: start 2024.9.4, a Wednesday, snaps to Monday 9.2; week 3 then starts on
            // 9.16 and week 0 on 8.26.
            val startDateOfTargetWeek: LocalDate = if (weekNumber == 0) {
                mondayOfStartWeek.minusWeeks(1)
            } else {
                mondayOfStartWeek.plusWeeks((weekNumber - 1).toLong())
            }

            val timestamps: MutableList<Long> = ArrayList()
            for (i in 0..6) {
                val currentDate = startDateOfTargetWeek.plusDays(i.toLong())
                // Midnight is taken in the system default zone, so the same week yields different
                // millis on devices set to other zones.
                val timestamp = currentDate.atStartOfDay(ZoneId.systemDefault()).toInstant().toEpochMilli()
                timestamps.add(timestamp)
            }

            return timestamps
        } catch (e: Exception) {
            println("日期解析失败，请检查起始日期格式是否为'yyyy.M.d'。")
            e.printStackTrace()
            return emptyList()
        }
    }

    /**
     * 获取今天所在的周号。
     *
     * @param startDateString 开学第一周的起始日期字符串，格式为 "yyyy.M.d"。
     * @return 当前周号，如果发生异常则返回 -1。
     */
    fun getCurrentWeekNumber(startDateString: String): Int {
        try {
            // Today is formatted as yyyy.M.d only so that calculateWeekNumber can parse it back;
            // that method takes the current date first and the start date second.
            val sdf = SimpleDateFormat(DATE_FORMAT, Locale.CHINESE)
            val currentDateString = sdf.format(Date())
            // If today falls in the week before the start week, the result is 0.
            return calculateWeekNumber(currentDateString, startDateString)
        } catch (e: Exception) {
            val msg = "计算当前周数时发生异常: " + e.message
            println(msg)
            e.printStackTrace()
            return -1
        }
    }

    /**
     * 根据指定的起始日期和选定日期，计算选定日期所在的周号。
     *
     * @param startDateString 开学第一周的起始日期字符串，格式为 "yyyy.M.d"。
     * @param selectedDateString 选定日期字符串，格式为 "yyyy.M.d"。
     * @return 选定日期所在的周号，如果日期解析失败则返回 -1。
     */
    fun getWeekNumberByDate(startDateString: String, selectedDateString: String): Int {
        try {
            val startDate = LocalDate.parse(startDateString, dateFormatter)
            val selectedDate = LocalDate.parse(selectedDateString, dateFormatter)

            val mondayOfStartWeek: LocalDate = getMondayOfWeek(startDate)
            val mondayOfSelectedWeek: LocalDate = getMondayOfWeek(selectedDate)

            // Both ends are Mondays, so the count is a whole number of weeks; a selected date
            // before the start week gives 0 or less after the +1.
            val weeksBetween = ChronoUnit.WEEKS.between(mondayOfStartWeek, mondayOfSelectedWeek)

            // Example: start 2024.9.4 and selected 2024.9.18 snap to Mondays 9.2 and 9.16, which
            // are 2 weeks apart, so the result is week 3.
            return (weeksBetween + 1).toInt()
        } catch (e: Exception) {
            println("日期解析失败，请检查日期格式是否为'yyyy.M.d'。")
            e.printStackTrace()
            return -1
        }
    }

    /**
     * 根据指定的起始日期，获取当前周（今天所在周）一周七天的时间戳列表。
     *
     * @param startDateString 开学第一周的起始日期字符串，格式为 "yyyy.M.d"。
     * @return 当前周一周七天的时间戳列表（当天零点）。
     */
    fun getCurrentWeekTimestamps(startDateString: String): List<Long> {
        val currentWeekNumber = getCurrentWeekNumber(startDateString)

        // With no week number there is nothing to expand. A result of 0 still yields the week
        // before term, and other negative numbers come back empty from getWeekTimestampsByNumber.
        if (currentWeekNumber == -1) {
            return emptyList()
        }

        return getWeekTimestampsByNumber(startDateString, currentWeekNumber)
    }

    /**
     * 获取给定日期所在周的周一。
     *
     * @param date - 给定的日期。
     * @returns - 该日期所在周的周一。
     */
    private fun getMondayOfWeek(date: LocalDate): LocalDate {
        var mondayOfWeek = date

        // Steps back at most six days, and a Monday returns itself.
        while (mondayOfWeek.dayOfWeek != DayOfWeek.MONDAY) {
            mondayOfWeek = mondayOfWeek.minusDays(1)
        }

        return mondayOfWeek
    }

    /**
     * 判断两个时间戳是否为当天。
     *
     * @param timestamp1 第一个时间戳。
     * @param timestamp2 第二个时间戳。
     * @return 如果两个时间戳表示的日期是同一天，返回true，否则返回false。
     */
    fun isSameDay(timestamp1: Long, timestamp2: Long): Boolean {
        val instant1 = Instant.ofEpochMilli(timestamp1)
        val instant2 = Instant.ofEpochMilli(timestamp2)

        // The timestamps are compared as local calendar dates, so two instants minutes apart on
        // either side of local midnight count as different days.
        val date1 = instant1.atZone(ZoneId.systemDefault()).toLocalDate()
        val date2 = instant2.atZone(ZoneId.systemDefault()).toLocalDate()

        return date1 == date2
    }

    /**
     * 判断目标时间戳是否在当前周。
     *
     * @param timestamp 目标时间戳。
     * @return 如果目标时间戳所在周与当前周为同一周，返回true，否则返回false。
     */
    fun isTimestampInCurrentWeek(timestamp: Long): Boolean {
        // Compares against today's Monday, not the term start, so no start date is needed.
        val today = LocalDate.now()
        val mondayOfThisWeek = getMondayOfWeek(today)

        val targetDate = Instant.ofEpochMilli(timestamp)
            .atZone(ZoneId.systemDefault())
            .toLocalDate()
        val mondayOfTargetWeek = getMondayOfWeek(targetDate)

        return mondayOfThisWeek == mondayOfTargetWeek
    }

    /**
     * 计算选定日期所在周数。
     *
     * @param currentDate - 目标日期字符串 (格式为 "yyyy.M.d")。
     * @param selectedDate - 开学第一周的日期字符串 (格式为 "yyyy.M.d")。
     * @param format - 日期格式。默认为 "yyyy.M.d"。
     * @returns - 选定日期所在的周数，如果发生异常则返回 -1。
     */
    fun calculateWeekNumber(currentDate: String, selectedDate: String, format: String = DATE_FORMAT): Int {
        return try {
            val formatter = DateTimeFormatter.ofPattern(format)

            val current = LocalDate.parse(currentDate, formatter)
            val selected = LocalDate.parse(selectedDate, formatter)

            val currentMonday = getMondayOfWeek(current)
            val selectedMonday = getMondayOfWeek(selected)

            // selectedDate acts as the week-1 date here. A currentDate in a later week gives a
            // positive count, and the +1 makes the start week 1.
            val weeksBetween = ChronoUnit.WEEKS.between(selectedMonday, currentMonday)

            (weeksBetween + 1).toInt()
        } catch (e: Exception) {
            // An invalid format pattern also lands here, because the formatter is built inside the
            // try.
            println("计算周数时发生异常: " + e.message)
            -1
        }
    }
}
