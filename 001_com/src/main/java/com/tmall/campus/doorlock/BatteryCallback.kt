package com.tmall.campus.doorlock

/**
 * Battery arrives as a string; both methods default to doing nothing.
 */
interface BatteryCallback {
    /**
     * 读取电量成功
     * @param battery 电量，String 类型
     */
    fun onBatterySuccess(battery: String?) {}

    /**
     * 读取电量失败
     * @param message 错误信息
     */
    fun onBatteryFailed(code: String?, message: String?) {}
}
