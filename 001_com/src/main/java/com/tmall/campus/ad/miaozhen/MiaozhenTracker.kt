/*
 * Writes MiaoZhen tracking events to Logger under the "miaozhen" module. Each event has a point
 * name and a numeric id: exposure and click ids pair up from 3300 to 3307, and 3308 and 3309 mark
 * errors. Exposure and click go out at info level, while httpError and noAdvertiseIdentifier go
 * out at warn level. Only splash exposure is deferred.
 */
package com.tmall.campus.ad.miaozhen

import com.tmall.campus.logger.Logger
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

/**
 * 秒针日志跟踪
 */
object MiaozhenTracker {

    const val MODULE = "miaozhen"

    //曝光事件
    const val POINT_EXPOSURE = "exposure"

    //点击事件
    const val POINT_CLICK = "click"

    const val POINT_HTTP_ERROR = "httpError"

    const val POINT_NO_IDENTIFIER = "noIdentifier"

    //开屏点位
    const val EVENT_SPLASH_EXPOSURE = 3300
    const val EVENT_SPLASH_CLICK = 3301

    //首页 banner 点位
    const val EVENT_HOME_BANNER_EXPOSURE = 3302
    const val EVENT_HOME_BANNER_CLICK = 3303

    //首页 gridle 点位
    const val EVENT_HOME_GRIDLE_EXPOSURE = 3304
    const val EVENT_HOME_GRIDLE_CLICK = 3305

    //首页 弹窗 点位
    const val EVENT_HOME_DIALOG_EXPOSURE = 3306
    const val EVENT_HOME_DIALOG_CLICK = 3307

    const val EVENT_HTTP_ERROR = 3308

    const val EVENT_NO_ADVERTISE_IDENTIFIER = 3309

    /**
     * Spreads the caller's messages unchanged into Logger's vararg args.
     */
    fun info(point: String, eventId: Int, vararg messages: String) {
        Logger.info(
            module = MODULE,
            point = point,
            eventId = eventId,
            isSuccess = true,
            args = *messages
        )
    }

    fun exposure(eventId: Int, vararg messages: String) {
        // Only the splash exposure waits 1s on a fresh IO scope. It can therefore be logged after
        // events that happen later, and it cannot be cancelled.
        if (eventId == EVENT_SPLASH_EXPOSURE) {
            //开屏曝光延迟1s上报
            CoroutineScope(Dispatchers.IO).launch {
                delay(1000L)
                info(POINT_EXPOSURE, eventId, *messages)
            }
        } else {
            info(POINT_EXPOSURE, eventId, *messages)
        }
    }

    fun click(eventId: Int, vararg messages: String) {
        info(POINT_CLICK, eventId, *messages)
    }

    /**
     * Messages are free-form. MiaoZhenManager passes them as either (text, url) or (url, detail).
     */
    fun httpError(vararg messages: String) {
        Logger.warn(
            module = MODULE,
            point = POINT_HTTP_ERROR,
            eventId = EVENT_HTTP_ERROR,
            isSuccess = true,
            args = *messages
        )
    }

    fun noAdvertiseIdentifier(vararg messages: String) {
        Logger.warn(
            module = MODULE,
            point = POINT_NO_IDENTIFIER,
            eventId = EVENT_NO_ADVERTISE_IDENTIFIER,
            isSuccess = true,
            args = *messages
        )
    }

}
