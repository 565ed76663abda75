/*
 * Reports IM setup events (engine and DPS init, cookie refresh, kick-out) through Logger.info
 * under a fixed module and point, with the event id, outcome and extra string arguments.
 */
package com.tmall.campus.im

import com.tmall.campus.logger.Logger

object IMTracker {
    const val MODULE = "messager"
    const val POINT = "init"
    const val EVENT_INIT_ENGINE = 10
    const val EVENT_INIT_DPS = 11
    const val EVENT_REFRESH_COOKIE = 12
    const val EVENT_KICK_OUT = 13

    fun track(eventId: Int, success: Boolean, vararg args: String) {
        Logger.info(MODULE, POINT, eventId, success, *args)
    }
}
