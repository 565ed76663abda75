/*
 * Sends photo-selector log events to Logger under one module tag: original and transformed results
 * at info level, a missing suffix at warn level.
 */
package com.tmall.campus.photoselector

import com.tmall.campus.logger.Logger

/**
 *@description
 * 文件埋点
 */
object SelectorTracker {

    const val MODULE = "photo_selector"

    const val POINT_RESULT = "origin_result" //原图

    const val POINT_TRANSFORMED_RESULT = "transformed_result" //转化返回

    const val POINT_SUFFIX_MISS = "missing_suffix" // 未查询到后缀


    fun reportOriginResult(vararg args: String) {
        Logger.info(MODULE, POINT_RESULT, *args)
    }

    fun reportTransformedResult(vararg args: String) {
        Logger.info(MODULE, POINT_TRANSFORMED_RESULT, *args)
    }

    /**
     * missing  suffix
     */
    fun reportMissingSuffix(vararg args: String) {
        // Warn level rather than info sets this case apart; the caller's strings are forwarded
        // unchanged.
        Logger.warn(MODULE, POINT_SUFFIX_MISS, *args)
    }
}
