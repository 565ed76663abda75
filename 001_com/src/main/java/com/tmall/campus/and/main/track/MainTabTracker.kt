/*
 * Wraps Logger so that every tab bar configuration event is logged under one module name, with
 * point and event id constants saying where and what failed.
 */
package com.tmall.campus.and.main.track

import com.tmall.campus.logger.Logger

object MainTabTracker {
    const val MODULE = "tabBarConfig"

    const val POINT_CONFIG_REQUEST = "configRQ"
    const val POINT_RESOURCE_RESPONSE = "resourceRS"

    const val EVENT_RESOURCE_REQUEST_FAILED = 1700
    const val EVENT_RESOURCE_CHECK_FAILED = 1701
    const val EVENT_RESOURCE_DOWNLOAD_FAILED = 1702
    const val EVENT_RESOURCE_COPY_FAILED = 1703

    fun info(point: String, eventId: Int, vararg args: String) {
        Logger.info(MODULE, point, eventId, true, *args)
    }

    fun warn(point: String, eventId: Int, vararg args: String) {
        Logger.warn(MODULE, point, eventId, true, *args)
    }

    /**
     * Shortcut for the check-failed warning, always filed under the config request point.
     */
    fun reportCheckEvent(vararg args: String) {
        warn(POINT_CONFIG_REQUEST, EVENT_RESOURCE_CHECK_FAILED, *args)
    }
}
