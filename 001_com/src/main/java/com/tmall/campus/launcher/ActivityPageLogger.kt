/*
 * Logs page enter and leave events for activities that implement IPageTracker, using one activity
 * lifecycle listener registered on the application. The leave value is the time since the last
 * resume. One shared start time is written on every resume and read on the next pause, so the cost
 * runs from the most recent resume of any activity to this pause.
 */
package com.tmall.campus.launcher

import android.app.Application
import android.app.Activity
import android.os.SystemClock
import com.tmall.campus.logger.Logger
import com.tmall.campus.ui.base.IPageTracker
import com.tmall.campus.utils.ActivityLifecycleCallbacks

object ActivityPageLogger {
    /**
     * Uptime in milliseconds of the last resume. It is shared by all activities.
     */
    private var startTime: Long = 0
    const val MODULE_PAGE = "page"
    const val POINT_ENTER = "enter"
    const val POINT_EXIT = "leave"

    /**
     * Each call registers another listener, so calling this twice would log every event twice.
     */
    fun reportPageConstTime(application: Application) {
        application.registerActivityLifecycleCallbacks(
            object : ActivityLifecycleCallbacks() {
                override fun onActivityResumed(activity: Activity) {
                    // The start time is set before the tracker check, so it is updated for every
                    // activity, tracked or not.
                    startTime = SystemClock.uptimeMillis()
                    (activity as? IPageTracker)?.getTrackPageName()?.let {
                        // Pages with an empty track name are skipped, and null ext params are
                        // logged as an empty string.
                        if (it.isNotEmpty())
                        Logger.info(
                            MODULE_PAGE,
                            POINT_ENTER,
                            it, (activity as IPageTracker).getTrackPageExtParams() ?: ""
                        )
                    }
                }

                override fun onActivityPaused(activity: Activity) {
                    // Uptime-based, so deep sleep is not counted. For example, a resume at 10000
                    // and a pause at 12500 log 2500.
                    val cost = (SystemClock.uptimeMillis() - startTime)
                    (activity as? IPageTracker)?.getTrackPageName()?.let {
                        if (it.isNotEmpty())
                        Logger.info(
                            MODULE_PAGE,
                            POINT_EXIT,
                            it,
                            cost.toString()
                        )
                    }
                }
            })
    }
}
