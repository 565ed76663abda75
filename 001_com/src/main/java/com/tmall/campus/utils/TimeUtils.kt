/*
 * Timestamp helpers built on epoch values. formatTimestamp and isToday read milliseconds in the
 * default locale and time zone. The interval checks compare absolute differences, so argument
 * order does not matter. The fixed-minute checks assume milliseconds.
 */
package com.tmall.campus.utils

import java.text.SimpleDateFormat
import java.time.Duration
import java.time.Instant
import java.util.Calendar
import java.util.Date
import java.util.Locale
import kotlin.math.abs

object TimeUtils {
    fun formatTimestamp(timestamp: Long, pattern: String = "MM.dd HH:mm"): String {
        // A new SimpleDateFormat is built per call, so no formatter instance is shared between
        // threads.
        val formatter = SimpleDateFormat(pattern, Locale.getDefault())
        return formatter.format(Date(timestamp))
    }

    /**
     * Compares calendar year, month and day in the default time zone rather than a 24-hour window:
     * 23:59 yesterday is false even one minute later.
     */
    fun isToday(timestamp: Long): Boolean {
        val now = Calendar.getInstance()
        val year = now.get(Calendar.YEAR)
        val month = now.get(Calendar.MONTH)
        val day = now.get(Calendar.DAY_OF_MONTH)

        val targetDate = Calendar.getInstance()
        targetDate.timeInMillis = timestamp
        val otherYear = targetDate.get(Calendar.YEAR)
        val otherMonth = targetDate.get(Calendar.MONTH)
        val otherDay = targetDate.get(Calendar.DAY_OF_MONTH)

        return year == otherYear && month == otherMonth && day == otherDay
    }

    fun isAtLeastTargetMinutesApart(timestamp1: Long, timestamp2: Long, minutes: Long, isMillis: Boolean = true): Boolean {
        val time1 = if (isMillis) Instant.ofEpochMilli(timestamp1) else Instant.ofEpochSecond(timestamp1)
        val time2 = if (isMillis) Instant.ofEpochMilli(timestamp2) else Instant.ofEpochSecond(timestamp2)
        // Exactly the threshold counts as apart: 10 minutes apart with minutes=10 leaves a zero
        // duration, which is not negative, so the result is true.
        val duration = Duration.between(time1, time2).abs()
        return !duration.minusMinutes(minutes).isNegative
    }

    fun isThan5Minutes(t1 : Long, t2 : Long) : Boolean {
        val delta = abs(t1 - t2)
        // 300,000 ms is 5 minutes; exactly 5 minutes apart returns true.
        return  delta >= 300_000L
    }

    fun isThan10Minutes(t1 : Long, t2 : Long) : Boolean {
        val delta = abs(t1 - t2)
        return  delta >= 600_000L
    }

    fun isThanInterval(t1 : Long, t2 : Long, interval : Long) : Boolean {
        val delta = abs(t1 - t2)
        return  delta >= interval
    }

    fun getNowMills(): Long {
        return System.currentTimeMillis()
    }
}
