/*
 * Forwards debug, error, verbose, info and warning messages to Logger, tagging each with
 * CampusUser so this module's logs can be filtered together.
 */
package com.tmall.campus.user

import com.tmall.campus.logger.Logger

object UserLogger {
    const val TAG = "CampusUser"

    fun d(message: String) {
        Logger.d(TAG, message)
    }

    fun e(message: String) {
        Logger.e(TAG, message)
    }

    fun v(message: String) {
        Logger.v(TAG, message)
    }

    fun i(message: String) {
        Logger.i(TAG, message)
    }

    fun w(message: String) {
        Logger.w(TAG, message)
    }
}
