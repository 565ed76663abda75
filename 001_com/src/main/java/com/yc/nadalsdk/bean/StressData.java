/*
 * Holds one stress reading: an int timestamp, a numeric value and a description string, plus the
 * day and the exact time as text. The text forms are stored apart from time, so setting one never
 * updates the others.
 */
package com.yc.nadalsdk.bean;

import com.google.gson.annotations.SerializedName;

public class StressData {
    /**
     * 压力时间戳
     */
    @SerializedName("time")
    private int time;

    /**
     * 压力数值
     */
    @SerializedName("pressureValue")
    private int pressureValue;

    /**
     * 压力描述字符串
     **/
    @SerializedName("pressureDes")
    private String pressureDes;

    /**
     * 压力数据时间戳的天
     */
    @SerializedName("calendar")
    String calendar;

    /**
     * 压力数据时间戳的精确时间
     */
    @SerializedName("calendarTime")
    String calendarTime;

    /**
     * Unlike the other fields, calendar and calendarTime are package-private, so classes in this
     * package can read and write them without the accessors.
     */
    public String getCalendar() {
        return calendar;
    }

    public void setCalendar(String calendar) {
        this.calendar = calendar;
    }

    public String getCalendarTime() {
        return calendarTime;
    }

    public void setCalendarTime(String calendarTime) {
        this.calendarTime = calendarTime;
    }

    public String getPressureDes() {
        return pressureDes;
    }

    public void setPressureDes(String pressureDes) {
        this.pressureDes = pressureDes;
    }

    public int getPressureValue() {
        return pressureValue;
    }

    public void setPressureValue(int pressureValue) {
        this.pressureValue = pressureValue;
    }

    public int getTime() {
        return time;
    }

    public void setTime(int time) {
        this.time = time;
    }
}
