/*
 * Sends splash-ad lifecycle events (load, show, close, skip, click) to Logger under a module name
 * picked by launch type. setTrackerModule must run first: until then module is null and every info
 * or warn call is dropped without logging. Load and show failures go through warn and the other
 * events through info. Each call passes a fixed point and event id, the flag true, and the
 * caller's varargs unchanged.
 */
package com.tmall.campus.ad.takuad.splashad.track

import com.tmall.campus.logger.Logger

object TakuSplashTracker {
    const val POINT_LOAD = "load"
    const val POINT_SHOW = "show"
    const val POINT_CLOSE = "close"
    const val POINT_SKIP = "skip"
    const val POINT_CLICK = "click"

    const val EVENT_RESOURCE_LOAD_SUCCESS = 2900
    const val EVENT_RESOURCE_LOAD_FAILED = 2901
    const val EVENT_RESOURCE_SHOW_SUCCESS = 2902
    const val EVENT_RESOURCE_SHOW_FAILED = 2903
    const val EVENT_RESOURCE_CLOSE = 2904
    const val EVENT_RESOURCE_SKIP = 2905
    const val EVENT_RESOURCE_CLICK = 2906

    const val MODULE_TAKU_COLD_LAUNCH = "takuAdvertisement"
    const val MODULE_TAKU_HOT_LAUNCH = "takuHotAdvertisement"

    /**
     * Shared by all callers of this object, and the last setTrackerModule call wins.
     */
    private var module: String? = null

    /**
     * For example, true selects "takuHotAdvertisement" and false selects "takuAdvertisement".
     */
    fun setTrackerModule(isHotStart: Boolean) {
        module = if (isHotStart) MODULE_TAKU_HOT_LAUNCH else MODULE_TAKU_COLD_LAUNCH
    }

    /**
     * Logs nothing while module is still null.
     */
    fun info(point: String, eventId: Int, vararg args: String) {
        module?.let { Logger.info(it, point, eventId, true, *args) }
    }

    fun warn(point: String, eventId: Int, vararg args: String) {
        module?.let { Logger.warn(it, point, eventId, true, *args) }
    }

    fun loadAdSuccess(vararg args: String) = info(POINT_LOAD, EVENT_RESOURCE_LOAD_SUCCESS, *args)

    fun loadAdFailed(vararg args: String) = warn(POINT_LOAD, EVENT_RESOURCE_LOAD_FAILED, *args)

    fun showAdSuccess(vararg args: String) = info(POINT_SHOW, EVENT_RESOURCE_SHOW_SUCCESS, *args)

    fun showAdFailed(vararg args: String) = warn(POINT_SHOW, EVENT_RESOURCE_SHOW_FAILED, *args)

    fun closeAd(vararg args: String) = info(POINT_CLOSE, EVENT_RESOURCE_CLOSE, *args)

    fun skipAd(vararg args: String) = info(POINT_SKIP, EVENT_RESOURCE_SKIP, *args)

    fun clickAd(vararg args: String) = info(POINT_CLICK, EVENT_RESOURCE_CLICK, *args)

}
