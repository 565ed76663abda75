/*
 * Carries the reminder switch and the hour and minute of an AI training-plan reminder, serialized
 * by Gson under the annotated keys. A new instance is disabled, with its time at 00:00.
 */
package com.yc.nadalsdk.bean.aiplan;

import androidx.annotation.IntRange;

import com.google.gson.annotations.SerializedName;

/**
 * @描述： AI运动提醒时间
 */
public class AITrainPlanReminderTime {
    @SerializedName("enable")
    private boolean enable = false;//是否支持计划提醒
    @SerializedName("reminderHour")
    private int reminderHour;//提醒时间的小时
    @SerializedName("reminderMinute")
    private int reminderMinute;//提醒时间的分钟

    public boolean getEnable() {
        return enable;
    }

    public int getReminderHour() {
        return reminderHour;
    }

    public int getReminderMinute() {
        return reminderMinute;
    }

    public void setEnable(boolean enable) {
        this.enable = enable;
    }

    /**
     * The IntRange bounds are lint checks only; this setter stores any int unchanged, and so does
     * setReminderMinute.
     */
    public void setReminderHour(@IntRange(from = 0, to = 23) int reminderHour) {
        this.reminderHour = reminderHour;
    }

    public void setReminderMinute(@IntRange(from = 0, to = 59) int reminderMinute) {
        this.reminderMinute = reminderMinute;
    }
}
