/*
 * Reports AI posting outcomes to Logger under the AIPost module. Success is logged as an info
 * event marked required, while interruption and failure are logged as error events not marked
 * required. Each outcome has its own fixed event ID and point name.
 */
package com.tmall.campus.community.post

import com.tmall.campus.logger.Logger

object AIPostTracker {

    const val MODULE = "AIPost"

    //ai发帖成功
    const val EVENT_SUCCESS = 2000
    const val POINT_SUCCESS = "success"

    //ai发帖中断（用户取消等）
    const val EVENT_INTERRUPT = 2001
    const val POINT_INTERRUPT = "interrupt"

    //ai发帖异常，异常按照不同的原因传不同点位
    const val EVENT_FAILED = 2002
    const val POINT_FAILED = "failed"

    fun reportSuccess() {
        Logger.info(
            module = MODULE,
            point = POINT_SUCCESS,
            eventID = EVENT_SUCCESS,
            required = true
        )
    }

    fun reportInterrupt(vararg args: String) {
        Logger.error(
            module = MODULE,
            point = POINT_INTERRUPT,
            eventID = EVENT_INTERRUPT,
            required = false
        )

    }

    fun reportError(vararg args: String) {
        // The spread operator passes each caller-supplied reason string on as a separate arg.
        Logger.error(
            module = MODULE,
            point = POINT_FAILED,
            eventID = EVENT_FAILED,
            required = false,
            arg = *args
        )
    }
}
