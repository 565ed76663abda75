/*
 * Sends video processing events to Logger under one module and point, with event codes for start,
 * failure and success plus message strings.
 */
package com.tmall.campus.video

import com.tmall.campus.logger.Logger

/**
 * 视频处理统一汇报点位
 */
internal object VideoLogger {

    const val MODULE = "video"
    const val POINT_PROCESS = "process"
    const val EVENT_START = 3600
    const val EVENT_FAILED = 3601
    const val EVENT_SUCCESS = 3602

    fun report(event: Int, msgs: Array<String>) {
        Logger.debug(MODULE, POINT_PROCESS, event, true, *msgs)
    }
}
