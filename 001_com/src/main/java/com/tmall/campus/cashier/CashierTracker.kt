/*
 * Forwards tracking points to Logger.warn or Logger.info under the cashier module; START_PAY,
 * PAY_SUCCESS and PAY_ERROR are the point names.
 */
package com.tmall.campus.cashier

import com.tmall.campus.logger.Logger

object CashierTracker {
    const val MODULE = "cashier"

    const val START_PAY = "startPay"
    const val PAY_SUCCESS = "paySuccess"
    const val PAY_ERROR = "payError"

    fun warn(point: String, vararg args: String) {
        Logger.warn(MODULE, point, *args)
    }

    fun info(point: String, vararg args: String) {
        Logger.info(MODULE, point, *args)
    }
}
