/*
 * Logs feed-ad lifecycle events through Logger: load, exposure, click, close, and video start, end
 * and error. Each event method passes its strings unchanged to info or warn, which add this
 * class's module tag, a point string, a numeric event id and a fixed true flag. The class holds no
 * state, so calls may come in any order.
 */
package com.tmall.campus.ad.takuad.feedad.tracker

import com.tmall.campus.logger.Logger

class TakuFeedAdTracker {
    companion object {
        /**
         * Module tag shared by every entry that info and warn write.
         */
        const val MODULE_TAKU_FEED_AD_ONLY_PIC = "takuFeedAdOnlyPic"
        const val POINT_LOAD = "load"
        const val POINT_EXPOSURE = "exposure"
        const val POINT_CLICK = "click"
        const val POINT_CLOSE = "close"
        /**
         * The three video events share this one point and differ only by event id.
         */
        const val POINT_VIDEO = "video"

        //加载广告成功
        const val EVENT_AD_LOAD_SUCCESS = 3100

        //加载广告失败
        const val EVENT_AD_LOAD_FAILED = 3101

        //广告曝光成功
        const val EVENT_AD_EXPOSURE = 3102

        //点击广告
        const val EVENT_AD_CLICK = 3103

        //关闭广告
        const val EVENT_AD_CLOSE = 3104

        //视频广告播放开始
        const val EVENT_AD_VIDEO_START = 3105

        //视频广告播放完成
        const val EVENT_AD_VIDEO_END = 3106

        //视频广告播放异常
        const val EVENT_AD_VIDEO_ERROR = 3107

    }

    /**
     * Every event method except loadAdFailed ends up here, so all of them log at info level.
     */
    fun info(point: String, eventId: Int, vararg args: String) {
        Logger.info(
            MODULE_TAKU_FEED_AD_ONLY_PIC,
            point,
            eventId,
            true,
            *args
        )
    }

    /**
     * Same arguments as info, only at warn level.
     */
    fun warn(point: String, eventId: Int, vararg args: String) {
        Logger.warn(
            MODULE_TAKU_FEED_AD_ONLY_PIC,
            point,
            eventId,
            true,
            *args
        )
    }

    //加载广告成功
    fun loadAdSuccess(vararg args: String) {
        info(POINT_LOAD, EVENT_AD_LOAD_SUCCESS, *args)
    }

    //加载广告失败
    fun loadAdFailed(vararg args: String) {
        // A load failure is the only event logged through warn.
        warn(POINT_LOAD, EVENT_AD_LOAD_FAILED, *args)
    }

    //广告曝光成功
    fun exposureAdSuccess(vararg args: String) {
        info(POINT_EXPOSURE, EVENT_AD_EXPOSURE, *args)
    }

    //点击广告
    fun clickAd(vararg args: String) {
        info(POINT_CLICK, EVENT_AD_CLICK, *args)
    }

    //关闭广告
    fun closeAd(vararg args: String) {
        info(POINT_CLOSE, EVENT_AD_CLOSE, *args)
    }

    //视频广告播放开始
    fun videoAdStart(vararg args: String) {
        info(POINT_VIDEO, EVENT_AD_VIDEO_START, *args)
    }

    //视频广告播放完成
    fun videoAdEnd(vararg args: String) {
        info(POINT_VIDEO, EVENT_AD_VIDEO_END, *args)
    }

    //视频广告播放异常
    fun videoAdError(vararg args: String) {
        // A playback error is still logged at info level, not warn.
        info(POINT_VIDEO, EVENT_AD_VIDEO_ERROR, *args)
    }


}
