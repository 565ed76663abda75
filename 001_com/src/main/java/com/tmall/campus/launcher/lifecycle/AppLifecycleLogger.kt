/*
 * Logs foreground and background periods. Each transition records its start time and reports how
 * long the previous state lasted, in uptime milliseconds.
 */
package com.tmall.campus.launcher.lifecycle

import android.os.SystemClock
import com.tmall.campus.logger.Logger
import com.tmall.campus.utils.AppLifecycle

class AppLifecycleLogger : AppLifecycle.LifecycleCallback() {
    companion object {
        const val MODULE_APPLICATION = "AppEvent"

        const val POINT_FOREGROUND = "foreground"
        const val POINT_BACKGROUND = "background"

        const val TAG = "AppLifecycleLogger"
    }

    /**
     * Both stamps start at construction, so the first transition measures from when this object
     * was created.
     */
    var foreStartTime = SystemClock.uptimeMillis()
    var backStartTIme = SystemClock.uptimeMillis()

    override fun onBackground() {
        super.onBackground()
        backStartTIme = SystemClock.uptimeMillis()
        // The foreground stamp is read before it is reset in onForeground, so this is the length
        // of the foreground period just ended.
        val useTime = SystemClock.uptimeMillis() - foreStartTime
        Logger.info(
            MODULE_APPLICATION,
            POINT_BACKGROUND,
            *arrayOf(useTime.toString())
        )
        Logger.d(TAG, "onBackground: useTime: $useTime")
    }

    override fun onForeground() {
        super.onForeground()

        foreStartTime = SystemClock.uptimeMillis()
        // Computed after foreStartTime is reset, and measured from the last onBackground stamp.
        val backgroundTime = SystemClock.uptimeMillis() - backStartTIme
        Logger.info(
            MODULE_APPLICATION,
            POINT_FOREGROUND,
            *arrayOf(backgroundTime.toString())
        )
        Logger.d(TAG, "onForeground: useTime: $backgroundTime")
    }
}
