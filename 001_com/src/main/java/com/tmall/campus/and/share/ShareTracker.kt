/*
 * Writes share log points to Logger, with SHARE as the category.
 */
package com.tmall.campus.and.share

import com.tmall.campus.logger.Logger

object ShareTracker {
    const val CHANNEL = "channel"
    const val SHARE = "share"

    fun info(point: String, vararg args: String) {
        Logger.info(SHARE, point, *args)
    }
}
