/*
 * Sends player-module debug and error messages to the shared Logger under the "player" module tag.
 */
package com.tmall.campus.player

import com.tmall.campus.logger.Logger

object PlayerTracker {
    const val MODULE = "player"

    fun e(msg: String) {
        Logger.e(MODULE, message = msg)
    }

    fun d(msg: String) {
        Logger.d(MODULE, message = msg)
    }
}
