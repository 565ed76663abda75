/*
 * Sends debug messages to Logger under the single CampusMtop tag.
 */
package com.tmall.campus.launcher.mtop

import com.tmall.campus.logger.Logger

object MtopLogger {
    const val TAG = "CampusMtop"

    fun d(message: String) {
        Logger.d(TAG, message)
    }
}
