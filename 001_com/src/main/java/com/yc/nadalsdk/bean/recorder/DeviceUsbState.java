/*
 * Holds a USB state reply: a result code, a USB configuration value and the usbmsCtl on/off
 * switch, as public int fields with matching accessors. A no-arg instance reads result 0, which
 * counts as success, so fill it in before relying on it.
 */
package com.yc.nadalsdk.bean.recorder;

/**
 * @描述: USB状态信息，（读卡模式，0：关闭，1：打开）
 */
public class DeviceUsbState {
    /**
     * 返回结果，0：成功，其他：失败
     */
    public int result;
    /**
     * USB配置， 0:详细见定义 私有数据字段在此，方便独立解析
     */
    public int usbConfig;
    /**
     * 是否开启USB，0:关闭，1：打开，
     */
    public int usbmsCtl;

    public DeviceUsbState(int result, int usbConfig, int usbmsCtl) {
        this.result = result;
        this.usbConfig = usbConfig;
        this.usbmsCtl = usbmsCtl;
    }

    public DeviceUsbState() {

    }

    public int getResult() {
        return result;
    }

    public int getUsbConfig() {
        return usbConfig;
    }

    public int getUsbmsCtl() {
        return usbmsCtl;
    }

    public void setResult(int result) {
        this.result = result;
    }

    public void setUsbConfig(int usbConfig) {
        this.usbConfig = usbConfig;
    }

    public void setUsbmsCtl(int usbmsCtl) {
        this.usbmsCtl = usbmsCtl;
    }
}
