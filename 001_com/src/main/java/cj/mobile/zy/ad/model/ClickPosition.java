package cj.mobile.zy.ad.model;

import java.text.NumberFormat;

/**
 * Carries the details of one ad click as text. For an ordinary tap (type 1), the press and release
 * screen coordinates and the container size arrive through the float and int setters. For a
 * motion-triggered click (type 2), three angle values, a speed, an angle and a count are fixed by
 * the second constructor. Every number is converted to a string when stored, so getters return
 * text, or null for anything never set. The touch fields can be changed after construction, while
 * the motion fields and the click type cannot.
 */
public class ClickPosition {

    /**
     * 点击类型
     * 2 为重力感应
     * 1 普通点击
     */
    public final int clickType;

    /**
     * 点击下时的坐标点 x 轴
     */
    public String clickDownX;

    /**
     * 点击下时的坐标点 y 轴
     */
    public String clickDownY;

    /**
     * 点击抬起时的坐标点 x 轴
     */
    public String clickUpX;

    /**
     * 点击抬起时的坐标点 y 轴
     */
    public String clickUpY;

    /**
     * 点击所在区域的容器宽
     */
    public String containerW;

    /**
     * 点击所在区域的容器高
     */
    public String containerH;

    /**
     * 水平方向平移角速度
     */
    public String accX;

    /**
     * 竖直方向平移角速度
     */
    public String accY;

    /**
     * 垂直于屏幕平移角速度
     */
    public String accZ;

    /**
     * 手中加速度
     */
    public String accSpeed;

    /**
     * 手抖角度
     */
    public String accAng;

    /**
     * 震动次数
     */
    public String accCnt;

    /**
     * Leaves every coordinate and motion field null until the setters fill them in.
     */
    public ClickPosition(int clickType) {
        this.clickType = clickType;
    }

    /**
     * Sets type 2 and formats the five measurements to at most two decimals, keeping the count as
     * a plain integer string; the touch fields stay null.
     */
    public ClickPosition(float xAng, float yAng, float zAng, double speed, double ang, int cnt) {
        clickType = 2;
        this.accX = formatDouble(xAng);
        this.accY = formatDouble(yAng);
        this.accZ = formatDouble(zAng);
        this.accSpeed = formatDouble(speed);
        this.accAng = formatDouble(ang);
        this.accCnt = String.valueOf(cnt);
    }

    /**
     * Uses the default-locale number format, so the output depends on the device locale: 1234.567
     * becomes "1,234.57" in a US-style locale, and other locales may use different grouping or
     * decimal marks.
     */
    public String formatDouble(double src) {
        NumberFormat instance = NumberFormat.getNumberInstance();
        instance.setMaximumFractionDigits(2);//设置最大小数位
        return instance.format(src);
    }

    /**
     * Returned as text to match the other getters, even though the type is stored as an int.
     */
    public String getClickType() {
        return String.valueOf(clickType);
    }

    public String getClickDownX() {
        return clickDownX;
    }

    /**
     * String.valueOf keeps the full float form, for example "540.0" or "123.45678", with no
     * two-decimal rounding, unlike the motion values.
     */
    public void setClickDownX(float clickDownX) {
        this.clickDownX = String.valueOf(clickDownX);
    }

    public String getClickDownY() {
        return clickDownY;
    }

    public void setClickDownY(float clickDownY) {
        this.clickDownY = String.valueOf(clickDownY);
    }

    public String getClickUpX() {
        return clickUpX;
    }

    public void setClickUpX(float clickUpX) {
        this.clickUpX = String.valueOf(clickUpX);
    }

    public String getClickUpY() {
        return clickUpY;
    }

    public void setClickUpY(float clickUpY) {
        this.clickUpY = String.valueOf(clickUpY);
    }

    public String getContainerW() {
        return containerW;
    }

    /**
     * An int width becomes plain digits such as "1080", with no decimal part.
     */
    public void setContainerW(int containerW) {
        this.containerW = String.valueOf(containerW);
    }

    public String getContainerH() {
        return containerH;
    }

    public void setContainerH(int containerH) {
        this.containerH = String.valueOf(containerH);
    }

    public String getAccX() {
        return accX;
    }

    public String getAccY() {
        return accY;
    }

    public String getAccZ() {
        return accZ;
    }

    public String getAccSpeed() {
        return accSpeed;
    }

    public String getAccAng() {
        return accAng;
    }

    public String getAccCnt() {
        return accCnt;
    }

    @Override
    public String toString() {
        // Fields that were never set print as the word null, so a tap report shows null for every
        // acc value.
        return "ClickPositionModel{"
                + "clkType=" + clickType
                + ", clkDownX='" + clickDownX + '\''
                + ", clkDownY='" + clickDownY + '\''
                + ", clkUpX='" + clickUpX + '\''
                + ", clkUpY='" + clickUpY + '\''
                + ", containerW='" + containerW + '\''
                + ", containerH='" + containerH + '\''
                + ", accX='" + accX + '\''
                + ", accY='" + accY + '\''
                + ", accZ='" + accZ + '\''
                + ", accSpeed='" + accSpeed + '\''
                + ", accAng='" + accAng + '\''
                + ", accCnt='" + accCnt + '\''
                + '}';
    }
}
