/*
 * Describes today's weather for one city: the current, highest and lowest temperatures, air
 * quality, UV and humidity, a weather type code, the publish source and time, the temperature unit
 * and the wind. Each value is a Gson-mapped field with its own accessor pair. The exceptions are
 * wind direction and level, which can only be set together through setWind. Named constants give
 * the codes for wind direction, wind level and unit.
 */
package com.yc.nadalsdk.bean;

import com.google.gson.annotations.SerializedName;

public class TodayWeatherConfig {

    /**
     * 风向
     * 0：无风； 1：东北； 2：东； 3：东南； 4：南；5：西南；6：西；7：西北；8：北；9：旋涡风
     */
    public final static int WIND_DIRECTION_NO_WIND = 0x00;
    public final static int WIND_DIRECTION_NORTH_EAST = 0x01;
    public final static int WIND_DIRECTION_EAST = 0x02;
    public final static int WIND_DIRECTION_SOUTH_EAST = 0x03;
    public final static int WIND_DIRECTION_SOUTH = 0x04;
    public final static int WIND_DIRECTION_SOUTH_WEST = 0x05;
    public final static int WIND_DIRECTION_WEST = 0x06;
    public final static int WIND_DIRECTION_NORTH_WEST = 0x07;
    public final static int WIND_DIRECTION_NORTH = 0x08;
    public final static int WIND_DIRECTION_WHIRL_WIND = 0x09;

    /**
     * 风速等级
     * 微风(0)； 3-4级(1)； 4-5级(2)； 5-6级(3)； 6-7级(4)；7-8级(5)；8-9级(6)；9-10级(7)；10-11级(8)；11-12级(9)；
     */
    public final static int WIND_LEVEL_BREEZE = 0x00;
    /**
     * The level codes are positions, not wind force. WIND_LEVEL_THREE_TO_FOUR is 1, so a stored
     * level of 3 means the five-to-six band, not force 3.
     */
    public final static int WIND_LEVEL_THREE_TO_FOUR = 0x01;
    public final static int WIND_LEVEL_FOUR_TO_FIVE = 0x02;
    public final static int WIND_LEVEL_FIVE_TO_SIX = 0x03;
    public final static int WIND_LEVEL_SIX_TO_SEVEN = 0x04;
    public final static int WIND_LEVEL_SEVEN_TO_EIGHT = 0x05;
    public final static int WIND_LEVEL_EIGHT_TO_NINE = 0x06;
    public final static int WIND_LEVEL_NINE_TO_TEN = 0x07;
    public final static int WIND_LEVEL_TEN_TO_ELEVEN = 0x08;
    public final static int WIND_LEVEL_ELEVEN_TO_TWELVE = 0x09;

    /**
     * 温度单位
     * 摄氏度： 0； 华氏度：1
     */
    public final static int TEMPERATURE_UNIT_CENTIGRADE = 0x00;
    /**
     * The temperatures are ints and this class never converts them. Setting unit changes only the
     * stored code, not the numbers.
     */
    public final static int TEMPERATURE_UNIT_FAHRENHEIT = 0x01;

    /**
     * 城市名称
     **/
    @SerializedName("cityName")
    private String cityName;


    /**
     * 当前温度
     **/
    @SerializedName("currentTemperature")
    private int currentTemperature;

    /**
     * 气象要素 pm2.5
     **/
    @SerializedName("pm25")
    private int pm25;

    /**
     * 气象要素 aqi
     **/
    @SerializedName("aqi")
    private int aqi;

    /**
     * 紫外线指数
     **/
    @SerializedName("uv")
    private int uv;

    /**
     *  相对湿度
     **/
    @SerializedName("hum")
    private int hum;

    /**
     * 最高温度
     **/
    @SerializedName("highest")
    private int highest;

    /**
     * 最低温度
     **/
    @SerializedName("lowest")
    private int lowest;

    /**
     * 天气类型
     **/
    @SerializedName("phenomenon")
    private int phenomenon;

    /**
     * 发布来源
     **/
    @SerializedName("publishSource")
    private String publishSource;
    /**
     * 发布时间
     **/
    @SerializedName("publishTime")
    private int publishTime;

    /**
     * 单位
     * 摄氏度：0； 华氏度：1
     **/
    @SerializedName("unit")
    private int unit;


    /**
     *  风向
     **/
    @SerializedName("direction")
    private int direction;

    /**
     *  风速等级
     **/
    @SerializedName("level")
    private int level;

    public String getCityName() {
        return cityName;
    }

    public void setCityName(String cityName) {
        this.cityName = cityName;
    }

    /**
     * pm25, aqi, uv and hum are stored as ints with no range check. A fresh object holds 0 in
     * each, and that reads as a real value.
     */
    public int getPm25() {
        return pm25;
    }

    public void setPm25(int pm25) {
        this.pm25 = pm25;
    }

    public int getUv() {
        return uv;
    }

    public void setUv(int uv) {
        this.uv = uv;
    }

    public int getHum() {
        return hum;
    }

    public void setHum(int hum) {
        this.hum = hum;
    }

    public int getAqi() {
        return aqi;
    }

    public void setAqi(int aqi) {
        this.aqi = aqi;
    }

    public int getHighest() {
        return highest;
    }

    public void setHighest(int highest) {
        this.highest = highest;
    }

    public int getLowest() {
        return lowest;
    }

    public void setLowest(int lowest) {
        this.lowest = lowest;
    }

    /**
     * phenomenon is a bare int code. This class defines no constants for it and stores any value.
     */
    public int getPhenomenon() {
        return phenomenon;
    }

    public void setPhenomenon(int phenomenon) {
        this.phenomenon = phenomenon;
    }

    public String getPublishSource() {
        return publishSource;
    }

    public void setPublishSource(String publishSource) {
        this.publishSource = publishSource;
    }

    public int getPublishTime() {
        return publishTime;
    }

    public void setPublishTime(int publishTime) {
        this.publishTime = publishTime;
    }

    public int getUnit() {
        return unit;
    }

    public void setUnit(int unit) {
        this.unit = unit;
    }

    public int getCurrentTemperature() {
        return currentTemperature;
    }

    public void setCurrentTemperature(int currentTemperature) {
        this.currentTemperature = currentTemperature;
    }

    /**
     * There is no setter for direction or level alone. To change one, call setWind and pass the
     * other's current value so it is kept.
     */
    public int getDirection() {
        return direction;
    }

    public int getLevel() {
        return level;
    }

    /**
     * Direction comes first, then level. Both are plain ints, so swapping them compiles:
     * setWind(WIND_LEVEL_FIVE_TO_SIX, WIND_DIRECTION_EAST) stores direction 3 (south-east) and
     * level 2.
     */
    public void setWind(int direction, int level) {
        this.direction = direction;
        this.level = level;
    }
}
