/*
 * Writes ad show and click events to Logger with cloud upload on. Both use the tanxAdvertisement
 * category and log page, pid and sessionId in that order, and differ only in log key and type
 * code.
 */
package com.tmall.campus.ad.tanx

import com.tmall.campus.logger.Logger

/**
 * Tanx 广告业务埋点工具
 */
object TanxTracker {

    /**
     * 上报广告展示
     */
    fun reportShow(page: String, pid: String, sessionId: String) {
        Logger.info(
            module = "tanxAdvertisement",
            point = "show",
            eventId = 5800,
            isSuccess = true,
            args = *arrayOf(page, pid, sessionId),
        )
    }

    /**
     * 上报广告点击
     */
    fun reportClick(page: String, pid: String, sessionId: String) {
        Logger.info(
            module = "tanxAdvertisement",
            point = "click",
            eventId = 5801,
            isSuccess = true,
            args = *arrayOf(page, pid, sessionId),
        )
    }
}
