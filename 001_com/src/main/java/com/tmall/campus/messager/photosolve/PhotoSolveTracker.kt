/*
 * Forwards photo-solve info and error events to Logger under the fixed MODULE tag.
 */
package com.tmall.campus.messager.photosolve

import com.tmall.campus.logger.Logger

object PhotoSolveTracker {
    const val MODULE = "photo_solve"

    fun reportInfo(tag: String, vararg args: String) {
        Logger.info(MODULE, tag, *args)
    }

    fun reportError(tag: String, vararg args: String) {
        Logger.error(MODULE, tag, *args)
    }
}
