package com.tmall.campus.ad.jizhunad.icon.track

import com.tmall.campus.logger.Logger

/**
 * Logs the icon ad's events under one module, like the other ad trackers; callers pass the
 * source tag and a description.
 */
object JZIconAdTracker {
    const val MODULE_JZ_ICON_AD: String = "JZIconAd"

    const val POINT_LOAD = "load"
    const val POINT_SHOW = "show"
    const val POINT_CLICK = "click"
    const val POINT_CLOSE = "close"

    const val EVENT_AD_LOAD_SUCCESS = 3400
    const val EVENT_AD_LOAD_FAILED = 3401
    const val EVENT_AD_SHOW = 3402
    const val EVENT_AD_CLICK = 3403
    const val EVENT_AD_CLOSE = 3404

    fun loadAdSuccess(vararg args: String) {
        Logger.info(MODULE_JZ_ICON_AD, POINT_LOAD, EVENT_AD_LOAD_SUCCESS, true, *args)
    }

    fun loadAdFailed(vararg args: String) {
        Logger.warn(MODULE_JZ_ICON_AD, POINT_LOAD, EVENT_AD_LOAD_FAILED, true, *args)
    }

    fun showAdSuccess(vararg args: String) {
        Logger.info(MODULE_JZ_ICON_AD, POINT_SHOW, EVENT_AD_SHOW, true, *args)
    }

    fun clickAd(vararg args: String) {
        Logger.info(MODULE_JZ_ICON_AD, POINT_CLICK, EVENT_AD_CLICK, true, *args)
    }

    fun closeAd(vararg args: String) {
        Logger.info(MODULE_JZ_ICON_AD, POINT_CLOSE, EVENT_AD_CLOSE, true, *args)
    }
}
