/*
 * Maps each incentive video ad event to a fixed point name and numeric event ID, then logs it.
 * Load failures go to Logger.warn and all other events go to Logger.info. Extra key/value strings
 * from callers are passed through unchanged as varargs.
 */
package com.tmall.campus.ad.ubixad.incentivead.track

import com.tmall.campus.logger.Logger

/**
 * Sends every incentive video event through Logger with isSuccess set, under one module name.
 */
object IncentiveAdTracker {
    /**
     * 激励视频模块名称
     */
    const val MODULE_INCENTIVE_VIDEO_AD = "IncentiveVideoAd"

    /**
     * Several events share a point name: load success and failure both use "load", and video start
     * and complete both use "video". Only the event ID tells these apart.
     */
    const val POINT_LOAD = "load"
    const val POINT_SHOW = "show"
    const val POINT_CLICK = "click"
    const val POINT_CLOSE = "close"
    const val POINT_SKIP = "skip"
    const val POINT_VIDEO = "video"
    const val POINT_MISSION_COMPLETE = "missionComplete"
    const val POINT_SHOW_FAILED = "failed"

    /**
     * 广告加载成功
     */
    const val EVENT_AD_LOAD_SUCCESS = 2200

    /**
     * 广告加载失败
     */
    const val EVENT_AD_LOAD_FAILED = 2201

    /**
     * 广告显示成功
     */
    const val EVENT_AD_SHOW = 2202

    /**
     * 广告显示失败
     */
    const val EVENT_AD_SHOW_FAILED = 2209

    /**
     * 广告点击
     */
    const val EVENT_AD_CLICK = 2203

    /**
     * 广告显示关闭
     */
    const val EVENT_AD_CLOSE = 2204

    /**
     * 广告奖励验证
     */
    const val EVENT_AD_MISSION_COMPLETE = 2205

    /**
     * 广告视频播放开始
     */
    const val EVENT_AD_VIDEO_START = 2206

    /**
     * 广告视频播放完成
     */
    const val EVENT_AD_VIDEO_COMPLETE = 2207

    /**
     * 广告视频播放跳过
     */
    const val EVENT_AD_VIDEO_SKIP = 2208

    /**
     * isSuccess is always true here, so the point name and event ID are what show whether an event
     * is a success or a failure.
     */
    private fun info(event_point: String, eventId: Int, vararg kv: String) {
        Logger.info(
            module = MODULE_INCENTIVE_VIDEO_AD,
            point = event_point,
            eventId = eventId,
            isSuccess = true,
            *kv
        )
    }

    /**
     * Same arguments as info, but logged at warn level; loadAdFailed is its only caller.
     */
    private fun warn(event_point: String, eventId: Int, vararg kv: String) {
        Logger.warn(
            module = MODULE_INCENTIVE_VIDEO_AD,
            point = event_point,
            eventId = eventId,
            isSuccess = true,
            *kv
        )
    }

    fun loadAdSuccess(vararg kv: String) {
        info(POINT_LOAD, EVENT_AD_LOAD_SUCCESS, *kv)
    }

    fun loadAdFailed(vararg kv: String) {
        warn(POINT_LOAD, EVENT_AD_LOAD_FAILED, *kv)
    }

    /**
     * Show failure is logged at info level under its own point "failed", with ID 2209 set after
     * the 2200–2208 range.
     */
    fun showAdFailed(vararg kv: String) {
        info(POINT_SHOW_FAILED, EVENT_AD_SHOW_FAILED,*kv)
    }

    fun showAdSuccess(vararg kv: String) {
        info(POINT_SHOW, EVENT_AD_SHOW,*kv)
    }

    fun clickAd(vararg kv: String) {
        info(POINT_CLICK, EVENT_AD_CLICK, *kv)
    }

    fun closeAd(vararg kv: String) {
        info(POINT_CLOSE, EVENT_AD_CLOSE, *kv)
    }

    fun adMissionComplete(vararg kv: String) {
        info(POINT_MISSION_COMPLETE, EVENT_AD_MISSION_COMPLETE, *kv)
    }

    /**
     * Shares POINT_VIDEO with videoAdComplete and differs from it only by event ID.
     */
    fun videoAdStart(vararg kv: String) {
        info(POINT_VIDEO, EVENT_AD_VIDEO_START, *kv)
    }

    fun videoAdComplete(vararg kv: String) {
        info(POINT_VIDEO, EVENT_AD_VIDEO_COMPLETE, *kv)
    }

    /**
     * Logged under POINT_SKIP instead of POINT_VIDEO, even though its ID sits next to the video
     * start and complete IDs.
     */
    fun videoAdSkip(vararg kv: String) {
        info(POINT_SKIP, EVENT_AD_VIDEO_SKIP, *kv)
    }
}
