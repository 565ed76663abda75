/*
 * Sends router log events to Logger under module "router". report logs at info level with the
 * intercept point, while reportInvalidUrl and reportError log warnings under their own point
 * names, each passing the caller's strings through.
 */
package com.tmall.campus.route

import com.tmall.campus.logger.Logger

object RouteTracker {

    const val MODULE = "router"
    const val POINT_INVALID_URL = "invalidRouter"
    const val POINT_INTERCEPT = "intercept"
    const val POINT_ROUTE_ERROR = "error"

    fun report(vararg args: String) {
        Logger.info(MODULE, POINT_INTERCEPT, *args)
    }

    fun reportInvalidUrl(vararg args: String) {
        Logger.warn(MODULE, POINT_INVALID_URL, *args)
    }

    fun reportError(vararg args: String) {
        Logger.warn(MODULE, POINT_ROUTE_ERROR, *args)
    }

}
