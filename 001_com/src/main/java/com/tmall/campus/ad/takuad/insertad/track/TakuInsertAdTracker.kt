/*
 * Logs the lifecycle of the interstitial ad under one module name through Logger. Each helper
 * pairs a point name with a numeric event code and passes the caller's strings through unchanged.
 */
package com.tmall.campus.ad.takuad.insertad.track

import com.tmall.campus.logger.Logger

object TakuInsertAdTracker {
    const val MODULE_TAKU_INSERT_SCREEN_AD: String = "TakuInsertScreenAd"
    const val POINT_LOAD = "load"
    const val POINT_SHOW = "show"
    const val POINT_CLICK = "click"
    const val POINT_CLOSE = "close"

    /**
     * There is one code per outcome, from 3000 to 3005. The load and show points each carry a
     * success code and a failure code.
     */
    const val EVENT_AD_LOAD_SUCCESS = 3000
    const val EVENT_AD_LOAD_FAILED = 3001
    const val EVENT_AD_SHOW = 3002
    const val EVENT_AD_SHOW_FAILED = 3003
    const val EVENT_AD_CLICK = 3004
    const val EVENT_AD_CLOSE = 3005

    /**
     * info and warn forward the module, the point, the event code, a fixed true and the spread
     * args.
     */
    fun info(point: String, event: Int, vararg args: String) {
        Logger.info(MODULE_TAKU_INSERT_SCREEN_AD, point, event, true, *args)
    }

    fun warn(point: String, event: Int, vararg args: String) {
        Logger.warn(MODULE_TAKU_INSERT_SCREEN_AD, point, event, true, *args)
    }

    fun loadAdSuccess(vararg args: String) {
        info(
            POINT_LOAD,
            EVENT_AD_LOAD_SUCCESS,
            *args
        )
    }

    /**
     * Load failure is the only event sent at warn level; the others, show failure included, go
     * through info.
     */
    fun loadAdFailed(vararg args: String) {
        warn(
            POINT_LOAD,
            EVENT_AD_LOAD_FAILED,
            *args
        )
    }

    fun showAdSuccess(vararg args: String) {
        info(
            POINT_SHOW,
            EVENT_AD_SHOW,
            *args
        )
    }

    fun showAdFailed(vararg args: String) {
        info(
            POINT_SHOW,
            EVENT_AD_SHOW_FAILED,
            *args
        )
    }

    fun clickAd(vararg args: String) {
        info(POINT_CLICK,
            EVENT_AD_CLICK,
            *args
        )
    }

    fun closeAd(vararg args: String) {
        info(POINT_CLOSE,
            EVENT_AD_CLOSE,
            *args
        )
    }

}
