/*
 * Holds event ids and point names for storage reports. report forwards them with any extra args to
 * Logger.debug under the Storage module, with a fixed true flag.
 */
package com.tmall.campus.launcher

import com.tmall.campus.logger.Logger

object StorageTracker {
    const val EVENT_SHOW = 2700
    const val EVENT_CANCEL = 2701
    const val EVENT_CONFIRM = 2702

    const val MODULE = "Storage"

    const val POINT_SHOW = "enter"
    const val POINT_CLICK = "click"

    fun report(point: String, eventId: Int, vararg args:String) {
        Logger.debug(
            MODULE,
            point,
            eventId,
            true,
            *args
        )
    }
}
