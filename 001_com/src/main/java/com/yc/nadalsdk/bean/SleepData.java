/*
 * Holds one sleep record as plain fields that Gson maps to and from JSON through the
 * @SerializedName keys, with one getter and one setter per field and no logic between them. The
 * int timestamps, the duration, the type code and the two text forms of the date are stored
 * independently. Nothing here keeps sleepTime equal to endTime minus startTime, or keeps the
 * calendar strings in step with time.
 */
package com.yc.nadalsdk.bean;

import com.google.gson.annotations.SerializedName;

public class SleepData {

    /**
     * 睡眠数据时间戳
     */
    @SerializedName("time")
    private int time;

    /**
     * 睡眠数据开始时间戳
     */
    @SerializedName("startTime")
    private int startTime;
    /**
     * 睡眠数据结束时间戳
     */
    @SerializedName("endTime")
    private int endTime;


    /**
     * 睡眠数据类型
     */
    @SerializedName("sleepType")
    private int sleepType;

    /**
     * 睡眠数据时长
     */
    @SerializedName("sleepTime")
    private int sleepTime;

    /**
     * 睡眠数据时间戳的天
     */
    @SerializedName("calendar")
    private String calendar;

    /**
     * 睡眠数据时间戳的精确时间
     */
    @SerializedName("calendarTime")
    private String calendarTime;

    /**
     * 深睡睡眠是否是Snooze
     */
    @SerializedName("isSnooze")
    private boolean snooze;

    public int getTime() {
        return time;
    }

    public void setTime(int time) {
        this.time = time;
    }

    public int getStartTime() {
        return startTime;
    }

    public void setStartTime(int startTime) {
        this.startTime = startTime;
    }

    public int getEndTime() {
        return endTime;
    }

    public void setEndTime(int endTime) {
        this.endTime = endTime;
    }

    public int getSleepType() {
        return sleepType;
    }

    public void setSleepType(int sleepType) {
        this.sleepType = sleepType;
    }

    public int getSleepTime() {
        return sleepTime;
    }

    public void setSleepTime(int sleepTime) {
        this.sleepTime = sleepTime;
    }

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

    /**
     * The JSON key is "isSnooze" while the Java field is snooze. Gson reads the annotation, so
     * renaming the field leaves the wire format unchanged, but changing the key string breaks it.
     */
    public boolean isSnooze() {
        return snooze;
    }

    public void setSnooze(boolean snooze) {
        this.snooze = snooze;
    }
}
