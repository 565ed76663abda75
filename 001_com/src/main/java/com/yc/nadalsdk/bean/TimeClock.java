/*
 * Holds time settings: an hour offset, a minute offset, time and date format codes and a seconds
 * value, all mapped by Gson under the annotated keys.
 */
package com.yc.nadalsdk.bean;

import androidx.annotation.IntRange;

import com.google.gson.annotations.SerializedName;

public class TimeClock {

    /**
     * 时间格式
     */
    public final static int TIME_HOUR_12 = 0x01;
    /**
     * The time and date format codes overlap: 0x01 and 0x02 appear in both sets, so the field a
     * code is stored in decides what it means.
     */
    public final static int TIME_HOUR_24 = 0x02;

    /**
     * 日期格式
     */
    public final static int DATE_YYYY_MM_DD = 0x01;
    public final static int DATE_MM_DD_YYYY = 0x02;
    public final static int DATE_DD_MM_YYYY = 0x03;
    public final static int DATE_MM_DD_E = 0x04;


    /**
     * 时（-12小时到+12小时）。 共计25种
     **/
    @SerializedName("timeZone")
    int timeZone;

    /**
     *  分
     **/
    @SerializedName("minuteOffset")
    int minuteOffset;

    /**
     * 时间格式
     * @see #TIME_HOUR_12
     * @see #TIME_HOUR_24
     */
    @SerializedName("timeFormat")
    int timeFormat;


    /**
     * 日期格式
     * @see #DATE_YYYY_MM_DD
     * @see #DATE_MM_DD_YYYY
     * @see #DATE_DD_MM_YYYY
     * @see #DATE_MM_DD_E
     */
    @SerializedName("dateFormat")
    int dateFormat;

    @SerializedName("timeSeconds")
    int timeSeconds;

    public int getTimeZone() {
        return timeZone;
    }

    public void setTimeZone(@IntRange(from = -12, to = 12) int timeZone) {
        this.timeZone = timeZone;
    }

    public int getMinuteOffset() {
        return minuteOffset;
    }

    public void setMinuteOffset(@IntRange(from = -59, to = 59) int minuteOffset) {
        this.minuteOffset = minuteOffset;
    }

    public int getTimeFormat() {
        return timeFormat;
    }

    public void setTimeFormat(int timeFormat) {
        this.timeFormat = timeFormat;
    }

    public int getDateFormat() {
        return dateFormat;
    }

    public void setDateFormat(int dateFormat) {
        this.dateFormat = dateFormat;
    }

    public int getTimeSeconds() {
        return timeSeconds;
    }

    public void setTimeSeconds(@IntRange(from = 0, to = Integer.MAX_VALUE) int timeSeconds) {
        this.timeSeconds = timeSeconds;
    }
}
