/*
 * Wraps Logger.info for the push module, giving each of five report points a fixed event number
 * and passing the caller's strings through as extra arguments. Every report passes true for the
 * boolean flag except reportError, which passes false.
 */
package com.tmall.campus.push.agoo

import com.tmall.campus.logger.Logger

/**
 * Reports Agoo push events to the logger.
 */
object AgooTracker {

    const val MODULE = "push"

    const val POINT_INIT = "init"
    const val POINT_MESSAGE = "message"
    const val POINT_CLICK = "click"
    const val POINT_DISMISS = "dismiss"
    const val POINT_ERROR = "error"

    /**
     * Event numbers run from 1800 to 1804 in the same order as the point names above.
     */
    const val EVENT_INIT = 1800
    const val EVENT_MESSAGE = 1801
    const val EVENT_CLICK = 1802
    const val EVENT_DISMISS = 1803
    const val EVENT_ERROR = 1804

    fun reportInit(vararg args: String) {
        Logger.info(MODULE, POINT_INIT, EVENT_INIT, true, *args)
    }

    fun reportMessage(vararg args: String) {
        Logger.info(MODULE, POINT_MESSAGE, EVENT_MESSAGE, true, *args)
    }

    fun reportClick(vararg args: String) {
        Logger.info(MODULE, POINT_CLICK, EVENT_CLICK, true, *args)
    }

    fun reportDismiss(vararg args: String) {
        Logger.info(MODULE, POINT_DISMISS, EVENT_DISMISS, true, *args)
    }

    fun reportError(vararg args: String) {
        Logger.info(MODULE, POINT_ERROR, EVENT_ERROR, false, *args)
    }
}
