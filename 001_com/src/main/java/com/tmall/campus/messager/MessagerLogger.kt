package com.tmall.campus.messager

import com.tmall.campus.logger.Logger

/**
 * Sends every level under one tag, so all messaging logs can be filtered together.
 */
internal object MessagerLogger {
    const val TAG = "MessagerLogger"

    fun d(message: String) {
        Logger.d(TAG, message)
    }

    fun w(message: String) {
        Logger.w(TAG, message)
    }

    fun e(message: String) {
        Logger.e(TAG, message)
    }

    fun v(message: String) {
        Logger.v(TAG, message)
    }

    fun i(message: String) {
        Logger.i(TAG, message)
    }
}
