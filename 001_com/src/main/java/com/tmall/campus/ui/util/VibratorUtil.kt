/*
 * Vibrates the device once through the app context's vibrator service. thumbUpVibration vibrates
 * only when the enable_praise_vibration config is true, and it defaults to true.
 */
package com.tmall.campus.ui.util

import android.app.Service
import android.os.VibrationEffect
import android.os.Vibrator

import com.tmall.campus.configcenter.ConfigUtils
import com.tmall.campus.utils.AppInfo

object VibratorUtil {

    /**
     * 执行震动效果，duration 毫秒（ms），震动一次
     */
    fun performVibration(duration: Long = 100L) {
        val vibrator = AppInfo.getAppContext().getSystemService(Service.VIBRATOR_SERVICE) as? Vibrator
        val vibrationEffect = VibrationEffect.createOneShot(duration, VibrationEffect.DEFAULT_AMPLITUDE)
        // If the service is not a Vibrator, the as? cast yields null and no vibration happens.
        vibrator?.vibrate(vibrationEffect)
    }

    fun thumbUpVibration() {
        val enableVibrator = ConfigUtils.readBoolConfig("enable_praise_vibration", true)
        if (enableVibrator) {
            performVibration()
        }
    }
}
