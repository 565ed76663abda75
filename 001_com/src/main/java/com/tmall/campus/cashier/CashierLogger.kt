/*
 * Thin wrappers that forward messages at verbose, debug, info, error and warn levels to Logger,
 * always under the CampusCashier tag.
 */
package com.tmall.campus.cashier

import com.tmall.campus.logger.Logger

object CashierLogger {

    const val TAG = "CampusCashier"

    fun v(message: String) {
        Logger.v(TAG, message)
    }

    fun d(message: String) {
        Logger.d(TAG, message)
    }

    fun i(message: String) {
        Logger.i(TAG, message)
    }

    fun e(message: String) {
        Logger.e(TAG, message)
    }

    fun w(message: String) {
        Logger.w(TAG, message)
    }

}
