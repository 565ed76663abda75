/*
 * Reports post-preload outcomes through Logger.info under one module. Each of the four methods
 * pairs a point name with its event id and passes the caller's strings through unchanged.
 */
package com.tmall.campus.community.post.track

import com.tmall.campus.logger.Logger

object PostDetailTracker {
    const val MODULE = "postPreload"
    const val POINT_SUCCESS = "success"
    const val POINT_FAILED = "failed"
    const val POINT_HIT_CACHE_SUCCESS = "hitCacheSuccess"
    const val POINT_HIT_CACHE_FAILED = "hitCacheFailed"
    const val EVENT_SUCCESS = 2400
    const val EVENT_FAILED = 2401
    const val EVENT_HIT_CACHE_SUCCESS = 2402
    const val EVENT_HIT_CACHE_FAILED = 2403


    fun reportSuccess(vararg args: String) {
        Logger.info(MODULE, POINT_SUCCESS, EVENT_SUCCESS, true, *args)
    }

    fun reportError(vararg args: String) {
        Logger.info(MODULE, POINT_FAILED, EVENT_FAILED, false, *args)
    }

    fun reportHitCacheSuccess(vararg args: String) {
        Logger.info(MODULE, POINT_HIT_CACHE_SUCCESS, EVENT_HIT_CACHE_SUCCESS, true, *args)
    }

    /**
     * Passes true as the fourth argument, like the success methods; only reportError passes false.
     */
    fun reportHitCacheFailed(vararg args: String) {
        Logger.info(MODULE, POINT_HIT_CACHE_FAILED, EVENT_HIT_CACHE_FAILED, true, *args)
    }

}
