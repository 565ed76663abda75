/*
 * Holds only the time and date format codes under the same JSON keys as TimeClock, with an extra
 * time code, TIME_HOUR_SYSTEM, of 0.
 */
package com.yc.nadalsdk.bean;

import com.google.gson.annotations.SerializedName;

public class TimeDisplay {

    /**
     *  时间格式system
     */
    public final static int TIME_HOUR_SYSTEM = 0x00;

    /**
     * 时间格式
     */
    public final static int TIME_HOUR_12 = 0x01;
    public final static int TIME_HOUR_24 = 0x02;

    /**
     * 日期格式
     */
    public final static int DATE_YYYY_MM_DD = 0x01;
    public final static int DATE_MM_DD_YYYY = 0x02;
    public final static int DATE_DD_MM_YYYY = 0x03;
    public final static int DATE_MM_DD_E = 0x04;

    /**
     * 时间格式
     * @see #TIME_HOUR_SYSTEM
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
}
