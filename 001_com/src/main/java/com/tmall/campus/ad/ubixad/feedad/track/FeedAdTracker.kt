/*
 * Logs feed-ad events to Logger under a module chosen once, when the object is built. A type equal
 * to AdProgramType.INLIST.type selects "feedAdPicAndVideo", and any other type selects
 * "feedAdOnlyPic". module is set only in init, so it is never null afterwards and every call
 * reaches Logger. Each helper pairs an event with a point and an event id from the companion
 * object. Only loadAdFailed logs at warn level.
 */
package com.tmall.campus.ad.ubixad.feedad.track

import com.tmall.campus.ad.enums.AdProgramType
import com.tmall.campus.logger.Logger

/**
 * For example, an INLIST type logs under "feedAdPicAndVideo", and any other string, including an
 * unknown one, logs under "feedAdOnlyPic".
 */
class FeedAdTracker(type: String) {
    private var module: String? = null

    init {
        module = if (type == AdProgramType.INLIST.type) {
            MODULE_FEED_AD_PIC_AND_VIDEO
        } else {
            MODULE_FEED_AD_ONLY_PIC
        }
    }

    fun info(point: String, eventId: Int, vararg args: String) {
        module?.let { Logger.info(it, point, eventId, true, *args) }
    }

    fun warn(point: String, eventId: Int, vararg args: String) {
        module?.let { Logger.warn(it, point, eventId, true, *args) }
    }

    companion object {
        const val MODULE_FEED_AD_PIC_AND_VIDEO = "feedAdPicAndVideo"
        const val MODULE_FEED_AD_ONLY_PIC = "feedAdOnlyPic"

        const val POINT_LOAD = "load"
        const val POINT_EXPOSURE = "exposure"
        const val POINT_CLICK = "click"
        const val POINT_CLOSE = "close"
        const val POINT_VIDEO = "video"

        const val EVENT_AD_LOAD_SUCCESS = 2100
        const val EVENT_AD_LOAD_FAILED = 2101
        const val EVENT_AD_EXPOSURE = 2102
        const val EVENT_AD_CLICK = 2103
        const val EVENT_AD_CLOSE = 2104
        const val EVENT_AD_VIDEO_START = 2105
        const val EVENT_AD_VIDEO_END = 2106
        const val EVENT_AD_VIDEO_ERROR = 2107
    }

    fun loadAdSuccess(vararg args: String) = info(POINT_LOAD, EVENT_AD_LOAD_SUCCESS, *args)
    fun loadAdFailed(vararg args: String) = warn(POINT_LOAD, EVENT_AD_LOAD_FAILED, *args)
    fun exposureAdSuccess(vararg args: String) = info(POINT_EXPOSURE, EVENT_AD_EXPOSURE, *args)
    fun clickAd(vararg args: String) = info(POINT_CLICK, EVENT_AD_CLICK, *args)
    fun closeAd(vararg args: String) = info(POINT_CLOSE, EVENT_AD_CLOSE, *args)
    /**
     * The three video events share POINT_VIDEO and differ only by event id (start, end, error).
     */
    fun videoAdStart(vararg args: String) = info(POINT_VIDEO, EVENT_AD_VIDEO_START, *args)
    fun videoAdEnd(vararg args: String) = info(POINT_VIDEO, EVENT_AD_VIDEO_END, *args)
    /**
     * Logs at info level, not warn, even though it reports an error.
     */
    fun videoAdError(vararg args: String) = info(POINT_VIDEO, EVENT_AD_VIDEO_ERROR, *args)
}
