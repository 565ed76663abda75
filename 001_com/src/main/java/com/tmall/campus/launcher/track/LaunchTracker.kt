/*
 * Measures app startup by recording an uptime baseline and logging, at each milestone, the
 * milliseconds elapsed since it under the launch module. The first splash arrival also broadcasts
 * a cold-launch event.
 */
package com.tmall.campus.launcher.track

import android.os.SystemClock
import com.tmall.campus.baseapi.eventbus.LiveEventBus
import com.tmall.campus.launcher.ColdLaunchEvent
import com.tmall.campus.logger.Logger

object LaunchTracker {
    const val MODULE = "launch"
    const val POINT_SPLASH = "splash"
    const val POINT_HOME = "home"
    const val POINT_TASK_INIT = "taskInit"
    const val POINT_AD_SHOW = "adShow"

    /**
     * Stays 0 until recordLaunchStart runs, so any milestone reported earlier gives the full
     * uptime since boot.
     */
    var startLaunchTime: Long = 0
    private var isCoolLaunch = true

    fun recordLaunchStart() {
        startLaunchTime = SystemClock.uptimeMillis()
    }

    fun reachSplash() {
        // Only the first call reports and posts the event, because the flag is cleared after every
        // call.
        if (isCoolLaunch) {
            report(POINT_SPLASH, (SystemClock.uptimeMillis() - startLaunchTime).toString())
            LiveEventBus.send(ColdLaunchEvent())
        }
        isCoolLaunch = false
    }

    fun reachHome() {
        report(POINT_HOME, (SystemClock.uptimeMillis() - startLaunchTime).toString())
    }

    fun coreTaskInitFinish() {
        report(POINT_TASK_INIT, (SystemClock.uptimeMillis() - startLaunchTime).toString())
    }

    fun reachAdShow() {
        report(POINT_AD_SHOW, (SystemClock.uptimeMillis() - startLaunchTime).toString())
    }

    fun report(point: String, vararg params: String) {
        Logger.info(MODULE, point, *params)
    }
}
