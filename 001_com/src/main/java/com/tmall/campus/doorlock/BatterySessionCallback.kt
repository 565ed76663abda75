/*
 * Accepts battery success and failure reports and ignores both.
 */
package com.tmall.campus.doorlock

/**
 * 一个空的回调实现
 */
class BatterySessionCallback : BatteryCallback {
    override fun onBatterySuccess(result: String?) {
    }

    override fun onBatteryFailed(code: String?, message: String?) {
    }

}
