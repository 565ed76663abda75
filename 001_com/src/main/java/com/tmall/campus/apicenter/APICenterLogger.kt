/*
 * Routes error messages to Logger under the fixed APICenter module and parseResponse point.
 */
package com.tmall.campus.apicenter

import com.tmall.campus.logger.Logger

object APICenterLogger {
    const val MODULE = "APICenter"
    const val POINT = "parseResponse"
    @JvmStatic
    fun error(message: String) {
        Logger.error(MODULE, POINT, message)
    }
}
