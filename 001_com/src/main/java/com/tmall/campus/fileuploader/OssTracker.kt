/*
 * Reports upload outcomes through Logger under the oss module and upload point: event 1000 with
 * flag true for success, 1001 with false for failure.
 */
package com.tmall.campus.fileuploader

import com.tmall.campus.logger.Logger

object OssTracker {
    const val MODULE = "oss"
    const val POINT_UPLOAD = "upload"
    const val EVENT_SUCCESS = 1000
    const val EVENT_FAILED = 1001

    fun success(vararg args: String) {
        Logger.info(MODULE, POINT_UPLOAD, EVENT_SUCCESS, true, *args)
    }

    fun fail(vararg args: String) {
        Logger.info(MODULE, POINT_UPLOAD, EVENT_FAILED, false, *args)
    }
}
