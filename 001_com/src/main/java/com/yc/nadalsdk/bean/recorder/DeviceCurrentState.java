/*
 * Holds a snapshot of the recorder's state, U-disk mode, privacy mode, key state, mic mode and USB
 * switch as public int fields, with getters, setters and constants for their known values. Because
 * the fields are public, reading or writing them directly has the same effect as going through the
 * accessors.
 */
package com.yc.nadalsdk.bean.recorder;

/**
 * @描述: 设备当前状态
 */
public class DeviceCurrentState {
    public int getState() {
        return state;
    }

    public int getUdisk() {
        return udisk;
    }

    public int getPrivacy() {
        return privacy;
    }

    public int getKeyState() {
        return keyState;
    }

    public int getMicMode() {
        return micMode;
    }

    public int getUsbmbsCtl() {
        return usbmbsCtl;
    }

    public void setState(int state) {
        this.state = state;
    }

    public void setUdisk(int udisk) {
        this.udisk = udisk;
    }

    public void setPrivacy(int privacy) {
        this.privacy = privacy;
    }

    public void setKeyState(int keyState) {
        this.keyState = keyState;
    }

    public void setMicMode(int micMode) {
        this.micMode = micMode;
    }

    public void setUsbmbsCtl(int usbmbsCtl) {
        this.usbmbsCtl = usbmbsCtl;
    }

    /**
     * Arguments follow the field order; all six are plain ints, so swapping two of them compiles
     * without error.
     */
    public DeviceCurrentState(int state, int udisk, int privacy, int keyState, int micMode, int usbmbsCtl) {
        this.state = state;
        this.udisk = udisk;
        this.privacy = privacy;
        this.keyState = keyState;
        this.micMode = micMode;
        this.usbmbsCtl = usbmbsCtl;
    }

    /**
     * Leaves every field at 0, which reads as STATE_UNKNOWN with U-disk, privacy and USB off and
     * the normal mic mode.
     */
    public DeviceCurrentState() {

    }

    /**
     * Constants for the values of usbmbsCtl.
     */
    public final static int USB_FUNCTION_OFF = 0;//USB功能关闭
    public final static int USB_FUNCTION_ON = 1;//USB功能开启

    public final static int UDISK_OFF = 0;//U盘模式关闭
    public final static int UDISK_ON = 1;//U盘模式开启

    public final static int PRIVACY_OFF = 0;//隐私模式关闭
    public final static int PRIVACY_ON = 1;//隐私模式开启

    /**
     * Constants for the values of micMode.
     */
    public final static int MIC_MODE_NORMAL = 0;//普通收音模式
    public final static int MIC_MODE_MIX = 1;//会议模式

    /**
     * 当前状态，0:未知，1：Idle，2：正在录音，3：播放，3 - 8196见定义
     */
    public int state;
    public int udisk;//UDISK模式，0:关闭，1：打开
    public int privacy;//隐私模式，0:关闭，1：打开
    public int keyState;//按键状态，目前默认为0
    public int micMode;//普通：0，双通道混音:1
    public int usbmbsCtl;//是否开启USB，0:关闭，1：打开

    /**
     * Values 0 to 3 cover ordinary operation, and the 0x2001 to 0x2004 block covers USB
     * connection, Wi-Fi, firmware upgrade and factory test. Compare with the constants, since the
     * hex block does not follow on from 3.
     */
    public final static int STATE_UNKNOWN = 0;//未知
    public final static int STATE_IDLE = 1;//Idle
    public final static int STATE_RECORDING = 2;//正在录音
    public final static int STATE_PLAYING = 3;//播放
    public final static int STATE_USB_CONNECTED = 0x2001;//Usb连接
    public final static int STATE_FOTA = 0x2003;//固件升级中
    public final static int STATE_WIFI = 0x2002;//Wifi模式
    public final static int STATE_FACTORY_TEST = 0x2004;//产测
}
