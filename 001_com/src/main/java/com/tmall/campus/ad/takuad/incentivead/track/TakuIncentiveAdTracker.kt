/*
 * Gives each rewarded-video ad event its own logging call. Every helper pairs the event with a
 * fixed point name and numeric event ID. It then passes them, with the caller's strings, to the
 * shared info or warn method. That method hands everything to Logger under the
 * TakuIncentiveVideoAd module, with the boolean argument set to true. Callers only supply the
 * extra strings, which here are the program node, a message and a fixed key.
 */
package com.tmall.campus.ad.takuad.incentivead.track

import com.tmall.campus.logger.Logger

object TakuIncentiveAdTracker {
    const val MODULE_INCENTIVE_VIDEO_AD = "TakuIncentiveVideoAd"

    // 事件类型
    const val POINT_LOAD = "load"
    const val POINT_START = "start"
    const val POINT_END = "end"
    const val POINT_FAILED = "failed"
    const val POINT_REWARD = "reward"
    const val POINT_CLOSE = "close"
    const val POINT_CLICK = "click"

    // 事件ID
    const val EVENT_AD_LOAD_SUCCESS = 3200           // 加载广告成功
    const val EVENT_AD_LOAD_FAILED = 3201            // 加载广告失败
    const val EVENT_AD_PLAY_START = 3202             // 视频开始播放
    const val EVENT_AD_PLAY_END = 3203               // 视频播放完毕
    const val EVENT_AD_PLAY_FAILED = 3204            // 播放异常
    const val EVENT_AD_REWARD = 3205                 // 获得奖励
    const val EVENT_AD_CLOSE = 3206                  // 广告关闭
    const val EVENT_AD_CLICK = 3207                  // 广告点击

    /**
     * Spreads args back into Logger's vararg, so the caller's strings arrive as separate values
     * rather than as one array.
     */
    fun info(point: String, eventId: Int, vararg args: String) {
        Logger.info(
            MODULE_INCENTIVE_VIDEO_AD,
            point,
            eventId,
            true,
            *args
        )
    }

    fun warn(point: String, eventId: Int, vararg args: String) {
        Logger.warn(
            MODULE_INCENTIVE_VIDEO_AD,
            point,
            eventId,
            true,
            *args
        )
    }

    // 加载广告成功
    fun loadAdSuccess(vararg args: String) {
        info(POINT_LOAD, EVENT_AD_LOAD_SUCCESS, *args)
    }

    // 加载广告失败
    fun loadAdFailed(vararg args: String) {
        // Load failure is the only event logged at warn level. The play failure below still goes
        // through info.
        warn(POINT_LOAD, EVENT_AD_LOAD_FAILED, *args)
    }

    // 视频开始播放
    fun adVideoPlayStart(vararg args: String) {
        info(POINT_START, EVENT_AD_PLAY_START, *args)
    }

    // 视频播放完毕
    fun adVideoPlayEnd(vararg args: String) {
        info(POINT_END, EVENT_AD_PLAY_END, *args)
    }

    // 播放异常
    fun adVideoPlayFailed(vararg args: String) {
        info(POINT_FAILED, EVENT_AD_PLAY_FAILED, *args)
    }

    // 获得奖励
    fun adVideoReward(vararg args: String) {
        info(POINT_REWARD, EVENT_AD_REWARD, *args)
    }

    // 广告关闭
    fun closeAd(vararg args: String) {
        info(POINT_CLOSE, EVENT_AD_CLOSE, *args)
    }

    // 广告点击
    fun clickAd(vararg args: String) {
        info(POINT_CLICK, EVENT_AD_CLICK, *args)
    }
}
