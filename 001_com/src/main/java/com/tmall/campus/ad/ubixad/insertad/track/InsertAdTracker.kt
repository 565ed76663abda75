/*
 * Reports interstitial ad lifecycle events to Logger under the InsertScreenAd module, pairing each
 * stage (load, show, click, close) with a numeric event id. The two low-level helpers pass a fixed
 * true flag and forward the caller's string arguments, while the six named methods choose the
 * stage and id. Only loadAdFailed logs at warn level; show failures go through info.
 */
package com.tmall.campus.ad.ubixad.insertad.track

import com.tmall.campus.logger.Logger

/**
 *@description : 插屏广告服务端埋点
 */
object InsertAdTracker {

    /**
     * 广告事件行为埋点类别
     */
    const val MODULE_INSERT_SCREEN_AD = "InsertScreenAd"

    /**
     * 埋点事件
     */
    const val POINT_LOAD = "load"
    /**
     * Stages pair with event ids as follows: load with 2300 or 2301, show with 2302 or 2303, click
     * with 2304 and close with 2305.
     */
    const val POINT_SHOW = "show"
    const val POINT_CLICK = "click"
    const val POINT_CLOSE = "close"

    /**
     * 广告加载成功
     */
    const val EVENT_AD_LOAD_SUCCESS = 2300

    /**
     * 广告加载失败
     */
    const val EVENT_AD_LOAD_FAILED = 2301

    /**
     * 广告展示成功
     */
    const val EVENT_AD_SHOW = 2302

    /**
     * 广告展示失败
     */
    const val EVENT_AD_SHOW_FAILED = 2303

    /**
     * 广告点击
     */
    const val EVENT_AD_CLICK = 2304

    /**
     * 广告关闭
     */
    const val EVENT_AD_CLOSE = 2305

    fun info(point: String, eventId: Int, vararg args: String) {
        Logger.info(MODULE_INSERT_SCREEN_AD, point, eventId, true, *args)
    }

    fun warn(point: String, eventId: Int, vararg args: String) {
        Logger.warn(MODULE_INSERT_SCREEN_AD, point, eventId, true, *args)
    }

    /**
     * The arguments are spread again with * so Logger receives them as separate varargs rather
     * than as one array.
     */
    fun loadAdSuccess(vararg args: String) {
        InsertAdTracker.info(POINT_LOAD, EVENT_AD_LOAD_SUCCESS, *args)
    }

    fun loadAdFailed(vararg args: String) {
        InsertAdTracker.warn(POINT_LOAD, EVENT_AD_LOAD_FAILED, *args)
    }

    fun showAdSuccess(vararg args: String) {
        InsertAdTracker.info(POINT_SHOW, EVENT_AD_SHOW, *args)
    }

    fun showAdFailed(vararg args: String) {
        InsertAdTracker.info(POINT_SHOW, EVENT_AD_SHOW_FAILED, *args)
    }

    fun clickAd(vararg args: String) {
        InsertAdTracker.info(POINT_CLICK, EVENT_AD_CLICK, *args)
    }

    fun closeAd(vararg args: String) {
        InsertAdTracker.info(POINT_CLOSE, EVENT_AD_CLOSE, *args)
    }

}
