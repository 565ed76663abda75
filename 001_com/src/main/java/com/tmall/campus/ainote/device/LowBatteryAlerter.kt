/*
 * Decides for each battery reading whether to raise a low-battery alert. It keeps the thresholds
 * already alerted in a process-wide set, so each one fires only once per discharge.
 */
package com.tmall.campus.ainote.device

import tmall.campus.and.cliprecorder.bean.ClipBatteryInfo

/**
 * 设备电量偏低提醒。
 * 首次见到电量 <= 某个阈值、且该阈值尚未提醒过时，发出一次提醒。
 */
object LowBatteryAlerter {

    /** 阈值由严格到宽松，取第一个命中的阈值。 */
    private val THRESHOLDS = listOf(5, 10)

    private val alerted = mutableSetOf<Int>()

    /** 传入最新电量；命中提醒返回需要展示的阈值，否则 null。 */
    fun onBattery(battery: ClipBatteryInfo?): Int? {
        battery ?: return null
        val percents = battery.percents
        // 充电中不提醒，并清空已提醒状态，拔充后电量再低仍可提醒。
        if (battery.isCharging) {
            alerted.clear()
            return null
        }
        // 电量回升后释放对应阈值，之后再掉下来还能提醒。
        alerted.removeAll { percents > it }
        val threshold = THRESHOLDS.firstOrNull { percents <= it } ?: return null
        if (threshold in alerted) return null
        // 命中后把所有 >= 该阈值的阈值都记为已提醒。
        THRESHOLDS.forEach { if (it >= threshold) alerted.add(it) }
        return threshold
    }

    fun reset() {
        alerted.clear()
    }
}
