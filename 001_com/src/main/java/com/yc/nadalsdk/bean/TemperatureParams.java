/*
 * Holds temperature measuring settings in three groups: automatic testing with an interval,
 * scheduled testing between a start and an end time, and alerting between a low and a high
 * threshold. Each group has its own boolean switch. Every field is read and written through plain
 * accessors, and the Gson keys match the field names.
 */
package com.yc.nadalsdk.bean;

import com.google.gson.annotations.SerializedName;

public class TemperatureParams {
    /**
     * 自动测试开关
     **/
    @SerializedName("autoTestEnable")
    private boolean autoTestEnable;
    /**
     * 自动测试间隔
     **/
    @SerializedName("autoTestInterval")
    private int autoTestInterval;
    /**
     * 定时测温开关
     **/
    @SerializedName("scheduledTestEnable")
    private boolean scheduledTestEnable;
    /**
     * 开始时间
     **/
    @SerializedName("startTime")
    private int startTime;
    /**
     * 结束时间
     **/
    @SerializedName("endTime")
    private int endTime;
    /**
     * 体温预警开关
     **/
    @SerializedName("temperatureAlertEnable")
    private boolean temperatureAlertEnable;
    /**
     * 低温门限值
     **/
    @SerializedName("lowTemperatureValue")
    private float lowTemperatureValue;
    /**
     * 高温门限值
     **/
    @SerializedName("highTemperatureValue")
    private float highTemperatureValue;

    /**
     * The boolean getters here are named getX rather than isX, and callers must use these names.
     */
    public boolean getAutoTestEnable() {
        return autoTestEnable;
    }

    public void setAutoTestEnable(boolean autoTestEnable) {
        this.autoTestEnable = autoTestEnable;
    }

    public int getAutoTestInterval() {
        return autoTestInterval;
    }

    /**
     * The interval is stored as given. Its unit and its allowed values are not fixed here, and a
     * fresh object holds 0.
     */
    public void setAutoTestInterval(int autoTestInterval) {
        this.autoTestInterval = autoTestInterval;
    }

    public int getEndTime() {
        return endTime;
    }

    public void setEndTime(int endTime) {
        this.endTime = endTime;
    }

    public float getHighTemperatureValue() {
        return highTemperatureValue;
    }

    public void setHighTemperatureValue(float highTemperatureValue) {
        this.highTemperatureValue = highTemperatureValue;
    }

    public float getLowTemperatureValue() {
        return lowTemperatureValue;
    }

    /**
     * Nothing checks that lowTemperatureValue stays below highTemperatureValue, or that the
     * thresholds are set when temperatureAlertEnable is true. Both thresholds start at 0.0.
     */
    public void setLowTemperatureValue(float lowTemperatureValue) {
        this.lowTemperatureValue = lowTemperatureValue;
    }

    public boolean getScheduledTestEnable() {
        return scheduledTestEnable;
    }

    public void setScheduledTestEnable(boolean scheduledTestEnable) {
        this.scheduledTestEnable = scheduledTestEnable;
    }

    public int getStartTime() {
        return startTime;
    }

    public void setStartTime(int startTime) {
        this.startTime = startTime;
    }

    public boolean getTemperatureAlertEnable() {
        return temperatureAlertEnable;
    }

    public void setTemperatureAlertEnable(boolean temperatureAlertEnable) {
        this.temperatureAlertEnable = temperatureAlertEnable;
    }

}
