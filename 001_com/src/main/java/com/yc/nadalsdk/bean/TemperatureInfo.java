/*
 * Pairs an int timestamp with a float temperature, which Gson maps under "timesStamp" and
 * "temperature".
 */
package com.yc.nadalsdk.bean;

import com.google.gson.annotations.SerializedName;

public class TemperatureInfo {
    /**
     * 体温时间戳
     */
    @SerializedName("timesStamp")
    private int timesStamp;

    /**
     * 体温数值
     */
    @SerializedName("temperature")
    private float temperature;

    public float getTemperature() {
        return temperature;
    }

    public void setTemperature(float temperature) {
        this.temperature = temperature;
    }

    public int getTimesStamp() {
        return timesStamp;
    }

    public void setTimesStamp(int timesStamp) {
        this.timesStamp = timesStamp;
    }

    public TemperatureInfo(int timesStamp, float temperature) {
        this.timesStamp = timesStamp;
        this.temperature = temperature;
    }

    /**
     * Leaves both fields at 0. This is the constructor that the implicit constructor of
     * TemperatureTestResult calls.
     */
    public TemperatureInfo() {
    }

}
